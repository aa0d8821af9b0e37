/*
 * Builds the lookup tables for a province, city and district picker from three comma-separated
 * text assets, province.txt, city.txt and country.txt. initProvinceDatas runs the loaders in a
 * fixed order. initCity matches its n-th line to the n-th entry of mProvinceDatas, so provinces
 * must load first. initCountry finds each district line's city through cityMap, which only
 * initCity fills. Each loader catches every Throwable and prints it, so a bad file leaves its
 * tables empty or partly filled instead of failing the activity.
 */
package com.belterio.ylwx.lshop.ui.wheel;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class WheelActivity extends Activity {

	protected String[] mProvinceDatas;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";

	protected String mCurrentZipCode = "";

	private String pros;
	private String[] prolist;
	private String cityinfo;
	private String countryInfo;
	/**
	 * Maps a key of city-line code plus "_" plus city position to the city name, for example
	 * "P1_0" to the first city on that line; initCountry reads it.
	 */
	private Map<String, String> cityMap = new HashMap<String, String>();

	private void initProvince() {

		AssetManager mAssetManager = this.getAssets();
		try {
			InputStream fis = mAssetManager.open("province.txt");
			InputStreamReader reader = new InputStreamReader(fis, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(reader);
			String lineTxt = null;
			// Only the last line survives the loop, so the whole province list must sit on one
			// line. An empty file leaves pros null, and the split then throws into the catch.
			while ((lineTxt = bufferedReader.readLine()) != null) {
				pros = lineTxt;
			}
			reader.close();
			prolist = pros.split(",");
			// The first field is skipped. For example, "h","A","B" gives mProvinceDatas {A, B}.
			mProvinceDatas = new String[prolist.length - 1];

			for (int i = 1; i < prolist.length; i++) {
				mProvinceDatas[i - 1] = prolist[i].replaceAll("\"", "").trim();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void initCity() {
		AssetManager mAssetManager = this.getAssets();
		try {
			InputStream fis = mAssetManager.open("city.txt");
			InputStreamReader reader = new InputStreamReader(fis, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(reader);
			String lineTxt = null;
			// Line number, used as the index into mProvinceDatas. A line past the last province
			// throws out of bounds and stops the loading.
			int index = 0;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				cityinfo = lineTxt;
				String[] cityinfos = cityinfo.split(",");
				if (cityinfos != null && cityinfos.length > 0) {
					String[] citys = new String[cityinfos.length - 1];
					String cityCode = "0_0";
					for (int i = 0; i < cityinfos.length; i++) {
						if (i == 0) {
							// The code is stripped of quotes but not trimmed, so cityMap keys keep
							// any spaces around it.
							cityCode = cityinfos[0].replaceAll("\"", "");
						} else {
							citys[i - 1] = (cityinfos[i].replaceAll("\"", "")
									.trim());
							cityMap.put(cityCode + "_" + (i - 1), citys[i - 1]);
						}
					}
					mCitisDatasMap.put(mProvinceDatas[index], citys);
				}
				index++;

			}
			reader.close();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void initCountry() {
		AssetManager mAssetManager = this.getAssets();
		try {
			InputStream fis = mAssetManager.open("country.txt");
			InputStreamReader reader = new InputStreamReader(fis, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(reader);
			String lineTxt = null;
			while ((lineTxt = bufferedReader.readLine()) != null) {
				countryInfo = lineTxt;
				String[] countryInfos = countryInfo.split(",");
				if (countryInfos != null && countryInfos.length > 0) {
					String[] countrys = new String[countryInfos.length - 1];
					// The first field must equal a cityMap key such as "P1_0", because that key is
					// used below to find the owning city's name.
					String zipcode = "";
					for (int i = 0; i < countryInfos.length; i++) {
						if (i == 0) {
							zipcode = countryInfos[i].replaceAll("\"", "")
									.trim();

							String[] zipcodes = zipcode.split("_");
							if (zipcodes != null && zipcodes.length == 3) {
								String cityCode = zipcodes[0] + "_" + zipcodes[1];
							}

						} else {
							countrys[i - 1] = (countryInfos[i].replaceAll("\"",
									"").trim());
							// Every district name maps to its line's code. A district name that
							// repeats elsewhere keeps the code of the last line read.
							mZipcodeDatasMap.put(countrys[i - 1], zipcode);
						}

					}
					// A code that has no entry in cityMap gets a null city name as its key.
					mDistrictDatasMap.put(cityMap.get(zipcode), countrys);
				}

			}
			reader.close();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Call order matters: province, then city, then district.
	 */
	protected void initProvinceDatas() {

		initProvince();

		initCity();

		initCountry();

	}

}
