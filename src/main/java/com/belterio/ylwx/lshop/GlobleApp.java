/*
 * Holds app-wide state: the signed-in user's LoginInfo and the phone's position, both as
 * longitude/latitude and as a reverse-geocoded province, city and district. onCreate restores the
 * saved login, builds the Geocoder and then starts location tracking. Tracking feeds every fix
 * through onLocationChanged, including the cached last-known ones. That method stores the
 * coordinates at once and resolves the place names on a new background thread, so the names can
 * lag behind the coordinates or stay null.
 */
package com.belterio.ylwx.lshop;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.belterio.ylwx.lshop.entity.LoginInfo;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.easemob.chatuidemo.DemoApplication;

/**
 * 描 述:全局状态：登录用户和当前位置
 */
public class GlobleApp extends DemoApplication implements LocationListener {
	private LoginInfo loginInfo;
	private double lng;
	private double lat;
	/**
	 * Written by the geocoding threads and read from others, hence volatile; each stays null until
	 * a lookup returns an address.
	 */
	private volatile String province;
	private volatile String city;
	private volatile String district;
	private Geocoder geocoder;

	@Override
	public void onCreate() {
		super.onCreate();
		LoginUtils.getValLogin(this);
		// Must exist before startLocation, which can call onLocationChanged at once, and the
		// thread that call starts uses this geocoder.
		geocoder = new Geocoder(this, Locale.CHINA);
		startLocation();
	}

	/**
	 * 作用:取系统最近的位置，并订阅位置变化
	 */
	private void startLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		try {
			// Only enabled providers are used. Each provider's cached fix is applied first, so a
			// position exists before any update arrives. Updates are then requested at most every
			// 60000 ms and only after 100 m of movement, and are delivered on the main looper.
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				locationManager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 没有定位权限时位置留空
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// The coordinates are set synchronously, before the place names, so getLng/getLat reflect
		// this fix even while the lookup still runs.
		lng = location.getLongitude();
		lat = location.getLatitude();
		// 地址解析要联网，放到后台线程，不阻塞主线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks for a single address; an empty result or any exception leaves the
					// previous province, city and district in place.
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						province = address.getAdminArea();
						city = address.getLocality();
						district = address.getSubLocality();
					}
				} catch (Exception e) {
					// 地址解析失败时只保留经纬度
				}
			}
		}).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
