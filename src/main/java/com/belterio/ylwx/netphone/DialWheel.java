/*
 * Hosts DialWhellFragment as the whole content view. It is added only on a fresh start, since the
 * fragment manager restores it after recreation.
 */
package com.belterio.ylwx.netphone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 描 述:旧版框架的拨号页（内容即拨号页签）；callBackActivity 为正在等待回拨的界面
 */
public class DialWheel extends FragmentActivity {

    /**
     * The waiting screen that is currently open. CallBackActivity sets it in onCreate and clears
     * it in onDestroy.
     */
    public static Activity callBackActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DialWhellFragment()).commit();
        }
    }
}
