/*
 * Hosts CallLogFragment as the whole content view. It is added only on a fresh start, because
 * after recreation the fragment manager restores it, and adding it again would stack a second
 * copy.
 */
package com.belterio.ylwx.netphone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 描 述:旧版框架的通话记录页（内容即通话记录页签）
 */
public class CalllogActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallLogFragment()).commit();
        }
    }
}
