/*
 * Builds the main screen on a FragmentTabHost with four tabs. Each tab is made from the same index
 * in three parallel arrays: fragment class, icon and label. After setup, the tab index carried by
 * the creating intent, or by any later intent, selects the visible tab.
 */
package com.belterio.ylwx.lshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;

/**
 * 描 述:主界面：首页、分类、购物车、我的四个标签；"allorder" 选中对应标签
 */
public class MainActivity extends FragmentActivity {
	private FragmentTabHost mTabHost;
	private Class fragmentArray[] = { HomeFragment.class, ProductTypeFragment.class, ShopCarFragment.class,
			PersonFragment.class };
	private int mImageViewArray[] = { R.drawable.tab_main_home_btn, R.drawable.tab_main_type_btn,
			R.drawable.tab_main_car_btn, R.drawable.tab_main_person_btn };
	private String mTextviewArray[] = { "首页", "分类", "购物车", "我的" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return this intent instead of the one that created the
		// activity.
		setIntent(intent);
		selectTab(intent);
	}

	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// setup must run before any addTab call; the fragments are placed in realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragmentArray.length; i++) {
			View view = layoutInflater.inflate(R.layout.tab_item, null);
			((ImageView) view.findViewById(R.id.imgTabImage)).setImageResource(mImageViewArray[i]);
			((TextView) view.findViewById(R.id.txtTabName)).setText(mTextviewArray[i]);
			// The label also serves as the tab tag.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(view);
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	private void selectTab(Intent intent) {
		// A missing extra gives -1, and out-of-range values are ignored, so the current tab stays.
		// For example, 2 shows the cart fragment.
		int tab = intent.getIntExtra("allorder", -1);
		if (tab >= 0 && tab < fragmentArray.length) {
			mTabHost.setCurrentTab(tab);
		}
	}
}
