/*
 * Three linked wheels for province, city and district, filled from data that WheelActivity's
 * initProvinceDatas prepares. Changing the province rebuilds the city wheel, which in turn
 * rebuilds the district wheel and selects its first entry. The current names and zip code live in
 * inherited fields that onChanged keeps in step. Confirm returns result 103 with
 * "province,city,district,zip," under "provinceInfo", and any click, cancel included, closes the
 * screen.
 */
package com.belterio.ylwx.lshop.ui.wheel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.controls.wheel.OnWheelChangedListener;
import com.belterio.ylwx.lshop.controls.wheel.WheelView;
import com.belterio.ylwx.lshop.controls.wheel.adapters.ArrayWheelAdapter;

/**
 * 描 述:省、市、区三级滚轮选择，确定后返回 103，provinceInfo 为 "省,市,区,邮编,"
 */
public class ProvinceActivity extends WheelActivity implements OnWheelChangedListener, OnClickListener {
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// Must run before the province adapter is built, since it fills mProvinceDatas and the
		// lookup maps.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		// Seeds the city and district wheels and the current names from the province wheel's
		// current item.
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// newValue indexes the current city's district array; for example, moving to item 2
			// picks that city's third district and looks up its zip code.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	/**
	 * 根据当前的省，更新市的滚轮
	 */
	private void updateCities() {
		mCurrentProviceName = mProvinceDatas[mViewProvince.getCurrentItem()];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			// A province missing from the map gets one empty city, so the wheel still has an item
			// to show.
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区的滚轮
	 */
	private void updateAreas() {
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// Looks the cities up again in the map rather than in the adapter; when the province has
		// none, the city name becomes "" and the district lookup below falls back too.
		mCurrentCityName = cities == null ? "" : cities[mViewCity.getCurrentItem()];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
		// Matches setCurrentItem(0), so a province or city change always lands on the first
		// district with its zip code.
		mCurrentDistrictName = areas[0];
		mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			Intent intent = new Intent();
			// Fields are joined in a fixed order with a trailing comma, e.g. "P,C,D,Z,".
			intent.putExtra("provinceInfo", mCurrentProviceName + "," + mCurrentCityName + ","
					+ mCurrentDistrictName + "," + mCurrentZipCode + ",");
			setResult(103, intent);
		}
		// Both buttons close the screen, but only confirm sets a result, so cancel yields
		// RESULT_CANCELED.
		finish();
	}
}
