/*
 * A Handler that shows each message's obj as a short toast on the given context, then finishes
 * DialWheel.callBackActivity if one is set. CallThread and MultCallThread also use its context to
 * read the server URL.
 */
package com.belterio.ylwx.netphone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belterio.ylwx.netphone.DialWheel;

public class MsgHandler extends Handler {
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public MsgHandler(Context context){
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		String s = msg.obj.toString();
		if (s != null) {
			Toast.makeText(context,s, Toast.LENGTH_SHORT).show();
			// The dial screen is closed after every toast, whatever the text reports.
			if(DialWheel.callBackActivity!=null){
				DialWheel.callBackActivity.finish();
			}
		}
	}

}
