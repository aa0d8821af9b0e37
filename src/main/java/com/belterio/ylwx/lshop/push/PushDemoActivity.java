/*
 * Shows a simple screen whose title and body text come from the launching Intent's "title" and
 * "content" string extras, with a back image that closes the activity.
 */
package com.belterio.ylwx.lshop.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;

import org.apache.commons.lang.StringUtils;

public class PushDemoActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);
		TextView title=(TextView)this.findViewById(R.id.push_title);
		
		ImageView back= (ImageView)this.findViewById(R.id.push_back);
		// The back image only finishes this activity and passes no result back.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PushDemoActivity.this.finish();
				
			}
		});
		TextView content=(TextView)this.findViewById(R.id.push_content);
		// Only a non-empty extra replaces the text, so a missing or empty extra leaves whatever
		// the layout puts in that view.
		if(StringUtils.isNotEmpty(this.getIntent().getStringExtra("title"))) {
			title.setText(this.getIntent().getStringExtra("title"));
		}
		if(StringUtils.isNotEmpty(this.getIntent().getStringExtra("content"))) {
			content.setText(this.getIntent().getStringExtra("content"));
		}
		
		
	}

}
