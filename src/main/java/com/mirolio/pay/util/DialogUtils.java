/*
 * Builds a password-payment dialog from named layout resources, wires its confirm,
 * forget-password, cancel and close controls, and sets up a PassGuardEdit as the password field.
 * promptDialog inflates and sizes the dialog, then initPassGuard configures the field. On confirm,
 * check validates the entered length and sets the shared payFlag. Only when that flag is true is
 * the encrypted password handed by reflection to a method on the caller's context. Widgets, method
 * names and the flag live in static fields, so each call replaces what earlier dialogs' listeners
 * read.
 */
package com.mirolio.pay.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import java.lang.reflect.Method;

public class DialogUtils {

	/**
	 * These static handles are filled by promptDialog; edt, text and methodName are read again by
	 * the listeners when clicked, so they refer to the widgets and names of the most recent call.
	 */
	private static Button sure = null;
	private static TextView forgetPwdBtn = null;
	private static PassGuardEdit edt = null;
	private static TextView text = null;
	private static String[] methodName = null;
	/**
	 * Written by check and read right after it in the confirm listener; true means the length test
	 * passed.
	 */
	private static boolean payFlag; // true可以支付，false不可

	static {
		// Loads the native library on first use of the class; if it cannot be found, that first
		// use fails with UnsatisfiedLinkError.
		System.loadLibrary("PassGuard");
	}

	/**
	 * btnIds names the confirm, cancel, close and forget-password views in that order. objs[0]
	 * names the label and password views, objs[1] holds the label text, objs[2] is the fully
	 * qualified class name of context, and objs[3] holds the confirm and forget-password method
	 * names.
	 */
	public static void promptDialog(final Context context, String resname,
			final String[] btnIds, Bundle bundle, final Object... objs) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		int res = MResource.getIdByName(context, "layout", resname);
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(res,
				null);
		// 获取到自定义的布局对象
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false); // 设置false点击空白处不能消失

		dlg.setView(layout);
		dlg.show();

		Window window = dlg.getWindow();
		// After show, the window content is replaced by a fresh inflation of the same layout, so
		// every view below is looked up through the window rather than through layout.
		window.setContentView(res);
		WindowManager windowManager = window.getWindowManager();
			
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is the screen width less one sixth, using integer division; for a 1080-pixel
		// display, 1080 - 180 = 900.
		lp.width = (int) (display.getWidth()) - (display.getWidth() /

		6);

		window.setAttributes(lp);
		if (btnIds != null && btnIds.length > 1) {
			sure = (Button) window.findViewById(MResource.getIdByName(context,
					"id", btnIds[0]));
			Button cancel = (Button) window.findViewById(MResource.getIdByName(
					context, "id", btnIds[1]));
			ImageView close = (ImageView) window.findViewById(MResource
					.getIdByName(context, "id", btnIds[2]));
			forgetPwdBtn = (TextView) window.findViewById(MResource
					.getIdByName(context, "id", btnIds[3]));
			String[] ids = (String[]) objs[0];
			text = (TextView) window.findViewById(MResource.getIdByName(context,
					"id", ids[0]));
			edt = (PassGuardEdit) window.findViewById(MResource.getIdByName(
					context, "id", ids[1]));
			initPassGuard(edt, bundle);

			String[] values = (String[]) objs[1];
			text.setText(values[0].toString());

			methodName = (String[]) objs[3];

			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						check(context, edt);
						if (payFlag) {
							String payPassword = edt.getSM2SM4Ciphertext();
							Class<?> clazz;
							// The handler is looked up on the class named by objs[2] and invoked
							// on context, so context must be an instance of that class; it
							// receives the label text, the ciphertext and the dialog, and any
							// failure is only printed.
							clazz = Class.forName(objs[2].toString());

							Method m;
							m = clazz.getDeclaredMethod(methodName[0]
									.toString(), String.class, String.class,
									Dialog.class);
							m.invoke(context, text.getText().toString().trim(),
									payPassword, dlg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Class<?> clazz;
						clazz = Class.forName(objs[2].toString());
						Method m;
						// Same reflective lookup as confirm, but the method takes only the dialog.
						m = clazz.getDeclaredMethod(methodName[1].toString(),
								Dialog.class);
						m.invoke(context, dlg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			close.setOnClickListener(dismissOnClick(dlg));
			cancel.setOnClickListener(dismissOnClick(dlg));
		} else {
			Utils.showToast(context, "创建对话框传入参数不正确！", Toast.LENGTH_SHORT);
		}
	}

	private static View.OnClickListener dismissOnClick(final AlertDialog dlg) {
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		};
		return ocl;
	}

	/**
	 * 对支付密码进行校验
	 */
	private static void check(Context context, PassGuardEdit payPwdEt) {
		payFlag = true;
		// Length 0 and lengths 1 to 7 or above 14 clear the flag; the field accepts up to 20
		// characters, so this check is what rejects 15 to 20, while length 8 keeps it true.
		if (payPwdEt.getLength() == 0) {
			Utils.ToastCenter(context, "支付密码不能为空！");
			payFlag = false;
		} else if (payPwdEt.getLength() < 8 || payPwdEt.getLength() > 14) {
			Utils.ToastCenter(context, "支付密码长度应为8-14位！");
			payFlag = false;
		}
	}

	/**
	 * 初始化pg输入框
	 */
	public static void initPassGuard(PassGuardEdit payPwdEt, Bundle bundle) {
		// The bundle must carry license, cipherKey and eccKey; the license is set through a static
		// call before the instance is configured.
		PassGuardEdit.setLicense(bundle.getString("license"));
		payPwdEt.setEncrypt(true); // 打开加密输入
		payPwdEt.setCipherKey(bundle.getString("cipherKey")); // 设置cipherKey
		payPwdEt.setEccKey(bundle.getString("eccKey"));
		payPwdEt.setMaxLength(20);
		payPwdEt.setClip(false);
		payPwdEt.setButtonPress(true);
		payPwdEt.setButtonPressAnim(false);
		payPwdEt.setReorder(PassGuardEdit.KEY_NONE_CHAOS); // 启用不乱序模式
		payPwdEt.setWatchOutside(false);
		payPwdEt.setInputRegex("[a-zA-Z0-9]"); // 设置输入内容正则过滤：从键盘输入到本地时，按照正则做过滤，不符合的内容不写入内存，默认不过滤。
		// The pattern needs 8 to 14 letters or digits that are neither all digits nor all letters,
		// so "abc12345" passes and "12345678" does not.
		payPwdEt.setMatchRegex("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,14}$"); // 设置输入内容正则校验：从内存中读取内容时，按照正则校验，不符合的内容作为空返回
		payPwdEt.initPassGuardKeyBoard(); // 初始化键盘;
	}

}
