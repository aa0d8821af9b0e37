/*
 * Checks GlobleApp under Robolectric's shadows. A simulated GPS fix must set the coordinates and,
 * through a stubbed Geocoder, the three place names, and rerunning onCreate must restore a saved
 * sign-in.
 */
package com.belterio.ylwx.lshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.belterio.ylwx.lshop.utils.LoginUtils;

public class GlobleAppTest extends ShopTest {

	@Test
	public void takesThePlaceFromTheHostsLocationAndGeocoder() throws Exception {
		// Before any fix has been geocoded, the city is still null.
		assertNull(app().getCity());
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("河北省");
		address.setLocality("邢台市");
		address.setSubLocality("桥东区");
		// The geocoder field is private, so reflection reaches the instance the app built, and its
		// shadow is told which address to return.
		Field geocoder = GlobleApp.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(app())).setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.07);
		location.setLongitude(114.5);
		location.setTime(System.currentTimeMillis());
		// Delivered to the listener the app registered in startLocation.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// The place names are filled on a background thread, so the test waits for the last one
		// written before asserting.
		waitFor(() -> app().getDistrict() != null);
		assertEquals(114.5, app().getLng(), 1e-9);
		assertEquals(37.07, app().getLat(), 1e-9);
		assertEquals("河北省", app().getProvince());
		assertEquals("邢台市", app().getCity());
		assertEquals("桥东区", app().getDistrict());
	}

	@Test
	public void restoresTheSavedLoginAtStartAndKeepsAnEmptyOneOtherwise() {
		assertNotNull(app().getLoginInfo());
		// At start, with nobody signed in, the login object exists but carries no user id.
		assertNull(app().getLoginInfo().get_flduserid());
		signIn("13800009999", "123456");
		// Clearing the login and rerunning onCreate shows that it is rebuilt from what signIn
		// saved, not kept in memory.
		app().setLoginInfo(null);
		app().onCreate();
		assertEquals("13800009999", app().getLoginInfo().get_fldusername());
		assertEquals(true, LoginUtils.getIsLogin(app()));
	}
}
