/*
 * Shows one member's account details, which arrive as Intent string extras, and leads to three
 * follow-up screens. In onCreate the activity stores itself as the context and lets xUtils inject
 * the annotated views. init then fills the text views, and setLinstener attaches the click
 * handlers. init has to run after injection, because the view fields are null until then. The
 * money extra is kept in a field because the profit-records handler passes it on. Each navigation
 * handler finishes this screen after it starts the next one, so Back from there skips this screen.
 */
package com.belterio.ylwx.lshop.ui.leagueconstruction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_leagueconstruction_info)
public class LeagueconstructionInfoActivity extends Activity {
	@ViewInject(R.id.img_back_suggest)
	private ImageView img_back_suggest;
	@ViewInject(R.id.tv_leagueconstruction_imei1)
	private TextView tv_leagueconstruction_imei1;
	@ViewInject(R.id.tv_leagueconstruction_imei2)
	private TextView tv_leagueconstruction_imei2;
	@ViewInject(R.id.tv_leagueconstruction_number)
	private TextView tv_leagueconstruction_number;
	@ViewInject(R.id.tv_leagueconstruction_date)
	private TextView tv_leagueconstruction_date;
	@ViewInject(R.id.tv_leagueconstruction_money)
	private TextView tv_leagueconstruction_money;
	@ViewInject(R.id.tv_leagueconstruction_upusername)
	private TextView tv_leagueconstruction_upusername;
	@ViewInject(R.id.tv_leagueconstruction_username)
	private TextView tv_leagueconstruction_username;
	@ViewInject(R.id.rel_leagueconstruction_suggest)
	private RelativeLayout rel_leagueconstruction_suggest;
	@ViewInject(R.id.rel_leagueconstruction_suggest_list)
	private RelativeLayout rel_leagueconstruction_suggest_list;
	@ViewInject(R.id.rel_leagueconstruction_profit_list)
	private RelativeLayout rel_leagueconstruction_profit_list;
	private Context context;
	/**
	 * Set in init so that the profit-records click handler can forward the same value as its own
	 * "money" extra.
	 */
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Applies the layout named in @ContentView and fills every @ViewInject field, so it must
		// come before init, which uses those fields.
		ViewUtils.inject(this);
		init();
		setLinstener();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		Intent intent = getIntent();
		// Each value is read as a String. A missing extra comes back as null, and the
		// concatenations below then show the text "null" after the label.
		String adddate = intent.getStringExtra("adddate");
		String fanscount = intent.getStringExtra("fanscount");
		String imei1 = intent.getStringExtra("imei1");
		String imei2 = intent.getStringExtra("imei2");
		money = intent.getStringExtra("money");
		String username = intent.getStringExtra("username");
		String upusername = intent.getStringExtra("upusername");
		tv_leagueconstruction_username.setText("用户名：" + username);
		tv_leagueconstruction_upusername.setText("上级用户名：" + upusername);
		tv_leagueconstruction_money.setText("收益余额：" + money);
		tv_leagueconstruction_imei1.setText("串号1：" + imei1);
		tv_leagueconstruction_imei2.setText("串号2：" + imei2);
		tv_leagueconstruction_number.setText("粉丝数量：" + fanscount);
		tv_leagueconstruction_date.setText("注册日期：" + adddate);
	}

	/**
	 * 设置监听事件
	 */
	private void setLinstener() {
		// 返回
		img_back_suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this handler closes the screen without opening another.
				finish();
			}
		});
		// 查询提交记录
		rel_leagueconstruction_suggest_list
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								LeagueconstructionInfoActivity.this,
								MySuggestRecordActivity.class);
						// finish runs after startActivity, so this screen leaves the back stack.
						// Back from the record list then goes to whatever screen came before this
						// one.
						startActivity(intent);
						finish();
					}
				});
		// 收益记录
		rel_leagueconstruction_profit_list
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent();
						// Forwards the balance read in init. ProfitRecordsActivity shows it as the
						// total and hands it on again to the withdrawal screen.
						mIntent.putExtra("money", money);
						mIntent.setClass(context, ProfitRecordsActivity.class);
						startActivity(mIntent);
						finish();
					}
				});
		// 提交的点击事件
		rel_leagueconstruction_suggest
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the submission form. Because this screen finishes, the form's own
						// finish after a successful submit does not return here.
						Intent intent = new Intent(
								LeagueconstructionInfoActivity.this,
								MySuggestActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}
}
