/*
 * Hosts MyContactsFragment as the whole content view. It is added only on a fresh start, because
 * after recreation the fragment manager restores it, and adding it again would stack a second
 * copy.
 */
package com.belterio.ylwx.netphone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 描 述:旧版框架的联系人页（内容即电话本页签）
 */
public class ContactsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyContactsFragment()).commit();
        }
    }
}
