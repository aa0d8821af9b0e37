/*
 * Reads device identity from the phone: the telephony device id and a local IP address. getDeiceIp
 * takes the Wi-Fi address when Wi-Fi is on, and otherwise scans the network interfaces. intToIp
 * turns Wi-Fi's packed int into dotted text.
 */
package com.belterio.ylwx.lshop.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 描 述:PhoneUtils
 */
public class PhoneUtils {

	public static final String getDeviceId(Context context) {

		// Stays empty if the telephony lookup throws, so callers get "" rather than an exception.
		String uniqueID = "";
		try {
			TelephonyManager telephonemanage = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			uniqueID = telephonemanage.getDeviceId();
		} catch (Exception e) {

		}
		return uniqueID;
	}

	/*
	 * 获取终端ip
	 */
	public static final String getDeiceIp(Context mContext) {
		String ipLocal = null;
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			int ipAddress = wifiInfo.getIpAddress();

			ipLocal = intToIp(ipAddress);

		} else {
			// 移动网络
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// The first non-loopback address on any interface is returned, IPv6
						// included; null remains if none exists or the scan throws.
						if (!inetAddress.isLoopbackAddress()) {
							ipLocal = inetAddress.getHostAddress().toString();
							return ipLocal;
						}
					}
				}
			} catch (SocketException ex) {

			}
		}

		return ipLocal;

	}

	private static String intToIp(int i) {

		// Reads the low byte first, so 0x0101A8C0 becomes 192.168.1.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

}
