// Stand-in for the Easemob chat screens, a chat service that is not rebuilt here: a plain page naming the chat.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("信聊");
		setContentView(text);
	}
}
