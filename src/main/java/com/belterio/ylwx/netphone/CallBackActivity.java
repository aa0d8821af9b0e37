/*
 * Starts a server callback from the bound phone number, to one number or to several as a
 * conference, and shows the waiting screen. call checks for a bound number before launching the
 * activity. onCreate then registers itself in DialWheel.callBackActivity and starts CallThread or
 * MultCallThread with a MsgHandler. For single calls it also adds an outgoing entry to the call
 * log.
 */
package com.belterio.ylwx.netphone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.netphone.utils.CallThread;
import com.belterio.ylwx.netphone.utils.GetContacts;
import com.belterio.ylwx.netphone.utils.GetLoginPhoneNum;
import com.belterio.ylwx.netphone.utils.MsgHandler;
import com.belterio.ylwx.netphone.utils.MultCallThread;

/**
 * 描 述:等待回拨的界面。提交回拨（或多人通话）请求，服务器拒绝时由 MsgHandler 提示并关闭本界面
 */
public class CallBackActivity extends Activity {

    /**
     * 作用:用绑定的号码回拨 called（多人通话时为逗号分隔的多个号码）；没有绑定号码时只提示
     */
    public static void call(Context context, String called, boolean conference) {
        // An empty bound number stops here with a prompt, so the activity never opens.
        if (GetLoginPhoneNum.getLoginNumByCookie(context).equals("")) {
            Toast.makeText(context, "请先绑定要拨打的手机号码!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, CallBackActivity.class);
        intent.putExtra("called", called);
        intent.putExtra("conference", conference);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.np_callback);
        DialWheel.callBackActivity = this;
        String caller = GetLoginPhoneNum.getLoginNumByCookie(this);
        String called = getIntent().getStringExtra("called");
        ((TextView) findViewById(R.id.np_callback_number)).setText(called);
        findViewById(R.id.np_callback_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MsgHandler msgHandler = new MsgHandler(getApplicationContext());
        if (getIntent().getBooleanExtra("conference", false)) {
            new MultCallThread(caller, called, msgHandler).start();
        } else {
            new CallThread(caller, called, msgHandler).start();
            // 呼出的号码记入通话记录
            ContentValues values = new ContentValues();
            // Only single calls are logged: an outgoing entry stamped with the current time, zero
            // duration, and not marked new.
            values.put(CallLog.Calls.NUMBER, called);
            values.put(CallLog.Calls.DATE, System.currentTimeMillis());
            values.put(CallLog.Calls.DURATION, 0);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
            values.put(CallLog.Calls.NEW, 0);
            GetContacts.saveContLog(this, values);
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here, so a newer waiting screen opened
        // before this one was destroyed keeps its reference.
        if (DialWheel.callBackActivity == this) {
            DialWheel.callBackActivity = null;
        }
        super.onDestroy();
    }
}
