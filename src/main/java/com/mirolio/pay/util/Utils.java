/*
 * Shared helpers for the cashier pages. A static list tracks registered cashier activities so
 * exitActivity can finish them all at once after exitPayDialog reports to the merchant callback. A
 * static timestamp throttles clicks. The remaining helpers are self-contained: toasts and alert
 * dialogs, phone masking, card-number spacing in an EditText, timestamps, request serial numbers,
 * and the first non-loopback IPv4 address.
 */
package com.mirolio.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.mirolio.pay.activity.PayCashierDeskActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 收银台工具类：页面管理、防重复点击、提示框、格式化
 */
public class Utils {
	private static final long FAST_CLICK_TIME = 800;
	/**
	 * Static, so registrations from every cashier page stay in the list until exitActivity clears
	 * it.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	private static long lastClickTime;

	/** 登记收银台页面，支付结束时一起关闭 */
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void exitActivity() {
		for (Activity activity : activities) {
			// Pages already finishing are skipped, so finish is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared so the next payment starts with an empty list.
		activities.clear();
	}

	/** 两次点击间隔过短时返回true */
	public static boolean isFastClick() {
		long time = SystemClock.elapsedRealtime();
		// Only an accepted click updates the timestamp. With taps at 0, 500 and 900 ms after an
		// accepted one, 500 is rejected and 900 is accepted. One timestamp is shared by every
		// caller, so a tap on another button within 800 ms is rejected too.
		if (time - lastClickTime < FAST_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void ToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/** 提示框，点确定关闭 */
	public static void pwdErrorDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void promptDialog(Activity activity, String msg) {
		// Shows the same dialog as pwdErrorDialog; the activity serves only as the context.
		pwdErrorDialog(activity, msg);
	}

	/** 提示框，点确定关闭当前页面 */
	public static void ErrorClossDialog(final Activity activity, String msg) {
		// Not cancelable, so Back or a tap outside cannot close it; only the button does, and it
		// finishes the activity.
		new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/** 询问是否取消支付，选是则回调cancel并关闭收银台 */
	public static void cacelPayDialog(Activity activity, String msg) {
		exitPayDialog(activity, msg, "cancel");
	}

	public static void cacelPayDialog(Activity activity, int msgId) {
		exitPayDialog(activity, activity.getString(msgId), "cancel");
	}

	/** 询问是否退出支付，选是则把result回调给商户并关闭收银台 */
	public static void exitPayDialog(Activity activity, String msg, final String result) {
		// The positive button is labelled 否 and only closes the dialog; the negative button, 是,
		// runs the exit.
		Dialog alertDialog = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(msg)
				.setPositiveButton("否", null)
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reports the result to the static callback in PayCashierDeskActivity
						// before closing the pages, so mCallback must already be set.
						PayCashierDeskActivity.mCallback.payResult(result);
						exitActivity();
					}
				}).create();
		alertDialog.show();
	}

	/** 手机号中间四位显示为* */
	public static String getMobileString(String mobile) {
		// Null becomes an empty string, and anything shorter than 11 characters is returned
		// unmasked.
		if (mobile == null || mobile.length() < 11) {
			return mobile == null ? "" : mobile;
		}
		// Keeps the first three and last four characters, e.g. 12345678901 becomes 123****8901;
		// longer strings also get exactly four stars.
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	/** 输入银行卡号时每四位加一个空格 */
	public static void bankCardNumAddSpace(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the text from the digits with spaces removed on every change, so an
				// edit in the middle re-spaces the whole number.
				String digits = s.toString().replace(" ", "");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					// Inserts a space before every fourth character after the first group, e.g.
					// 1234567890 becomes 1234 5678 90.
					if (i > 0 && i % 4 == 0) {
						sb.append(' ');
					}
					sb.append(digits.charAt(i));
				}
				// Rewriting only when the text differs ends the loop, because the
				// setText-triggered callback finds the text already formatted.
				if (!sb.toString().equals(s.toString())) {
					editText.setText(sb);
					// After a reformat the cursor moves to the end, even when the edit was in the
					// middle.
					editText.setSelection(sb.length());
				}
			}
		});
	}

	/** 当前时间yyyyMMddHHmmss */
	public static String GetNowDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/** 报文流水号：毫秒时间加三位随机数 */
	public static String getReqsn() {
		// 17 digits of time to the millisecond, plus three zero-padded random digits (a random 7
		// adds 007), give 20 characters.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
				+ String.format(Locale.CHINA, "%03d", new Random().nextInt(1000));
	}

	/** 本机IPv4地址 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback IPv4 address in enumeration order; IPv6
					// addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Used when no address qualifies or when enumeration throws.
		return "127.0.0.1";
	}
}
