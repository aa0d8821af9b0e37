/*
 * A tab frame that hosts three activities, for dialing, the call log and contacts. It also starts
 * PhoneSaveService whenever it is created. A RadioGroup in the layout switches the visible tab,
 * and its button ids are mapped to the tag constants.
 */
package com.belterio.ylwx.netphone;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.belterio.ylwx.netphone.engine.PhoneSaveService;

/*
 * 主框架
 */
public class PhoneMainActivity extends TabActivity {
    /**
     * Each constant is both a tab's tag and its indicator text, and the radio listener selects
     * tabs by these tags.
     */
    public static final String TAB_DialWhell = "DialWhell_ACTIVITY";
    public static final String TAB_Calllog = "Calllog_ACTIVITY";
    public static final String TAB_Contacts = "Contacts_ACTIVITY";

    private RadioGroup mTabButtonGroup;
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_main);
        findViewById();
        initView();
        // Started on every onCreate, so recreating the activity sends another start request to the
        // service.
        Intent startService = new Intent(this, PhoneSaveService.class);
        startService(startService);
    }

    private void findViewById() {
        mTabButtonGroup = (RadioGroup) findViewById(R.id.phone_radio_button_group);
    }

    private void initView() {
        mTabHost = getTabHost();
        Intent i_DialWhell = new Intent(this, DialWheel.class);
        i_DialWhell.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent i_Calllog = new Intent(this, CalllogActivity.class);
        i_DialWhell.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent i_Contacts = new Intent(this, ContactsActivity.class);
        i_Contacts.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_DialWhell).setIndicator(TAB_DialWhell).setContent(i_DialWhell));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_Calllog).setIndicator(TAB_Calllog).setContent(i_Calllog));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_Contacts).setIndicator(TAB_Contacts).setContent(i_Contacts));
        mTabHost.setCurrentTabByTag(TAB_DialWhell);

        // Only the three known button ids change the tab; any other checked id leaves the current
        // tab as it is.
        mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.phone_tab) {
                    mTabHost.setCurrentTabByTag(TAB_DialWhell);
                } else if (checkedId == R.id.calllog_tab) {
                    mTabHost.setCurrentTabByTag(TAB_Calllog);
                } else if (checkedId == R.id.contacts_tab) {
                    mTabHost.setCurrentTabByTag(TAB_Contacts);
                }
            }
        });
    }
}
