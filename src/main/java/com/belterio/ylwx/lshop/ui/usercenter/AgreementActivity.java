/*
 * Shows the open-shop agreement as HTML-styled text. Back simply closes the screen. Agree opens
 * OpenShopActivity with FLAG_ACTIVITY_FORWARD_RESULT and then closes, so any result
 * OpenShopActivity sets goes to the activity that started this one.
 */
package com.belterio.ylwx.lshop.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 描 述:开店协议，同意后进入开店申请(OpenShopActivity 的结果转交给打开本界面的一方)
 */
public class AgreementActivity extends Activity {
	@ViewInject(R.id.img_agreement_back)
	ImageView btnBack;
	@ViewInject(R.id.txt_agreement_content)
	TextView txtContent;
	@ViewInject(R.id.btn_agreement_agree)
	Button btnAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		ViewUtils.inject(this);
		// Html.fromHtml turns the markup in the string resource into styled text for the TextView.
		txtContent.setText(Html.fromHtml(getString(R.string.openshop_agreement)));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgreementActivity.this, OpenShopActivity.class);
				// Android rejects FORWARD_RESULT combined with startActivityForResult, so plain
				// startActivity is used; the forwarding only carries a result if this screen was
				// itself started for one.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				// Finishing at once takes the agreement off the back stack, so the forwarded
				// result skips it.
				finish();
			}
		});
	}
}
