/*
 * Shows progress dialogs in two ways. Instances built by the themed constructors inflate a loading
 * layout with a rotating image and a message line. The static showMyProgressDialog and
 * dismissProgressDialog instead manage one shared plain Dialog holding a tip text, kept in a
 * static field, so show and dismiss calls act on the same reference. setMsg changes the message
 * only on instances built with the loading layout.
 */
package com.mirolio.pay.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DownLoadDialog extends Dialog {

	/**
	 * Holds the dialog last created by showMyProgressDialog; each call overwrites it, so
	 * dismissProgressDialog reaches only the newest one.
	 */
	private static Dialog dialog= null;
	/**
	 * Assigned only by the cancelable constructor, and shared by every instance because it is
	 * static.
	 */
	public static LinearLayout.LayoutParams params;
	private Context context = null;
	/**
	 * Set only by the two themed constructors; it stays null with the other two, which makes
	 * setMsg do nothing.
	 */
	private TextView tv_msg;

	public DownLoadDialog(Context context) {
		super(context);
		this.context = context;
	}
	

	/**
	 * strid is a string resource id passed to setText, so an id with no matching string resource
	 * fails here.
	 */
	public DownLoadDialog(Context context, int theme, int strid) {
		super(context, theme);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "pay_downloadpro"), null);
		ImageView img_loading = (ImageView) view.findViewById(MResource
				.getIdByName(context, "id", "pay_img_loading"));
		ImageView view1 = (ImageView) view.findViewById(MResource.getIdByName(
				context, "id", "pay_img_close"));
		tv_msg = (TextView) view.findViewById(MResource.getIdByName(context,
				"id", "pay_tv_msg"));
		tv_msg.setText(strid);
		// The cast requires the named anim resource to define a rotate animation; it is attached
		// to the loading image.
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils
				.loadAnimation(context, MResource.getIdByName(context, "anim",
						"pay_animdown"));
		img_loading.setAnimation(rotateAnimation);
		// 设置自定义布局
		setContentView(view);
	}
	
	/**
	 * Same as the resource-id constructor, but takes the message text directly.
	 */
	public DownLoadDialog(Context context, int theme, String textView) {
		super(context, theme);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "pay_downloadpro"), null);
		ImageView img_loading = (ImageView) view.findViewById(MResource
				.getIdByName(context, "id", "pay_img_loading"));
		ImageView view1 = (ImageView) view.findViewById(MResource.getIdByName(
				context, "id", "pay_img_close"));
		tv_msg = (TextView) view.findViewById(MResource.getIdByName(context,
				"id", "pay_tv_msg"));
		tv_msg.setText(textView);
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils
				.loadAnimation(context, MResource.getIdByName(context, "anim",
						"pay_animdown"));
		img_loading.setAnimation(rotateAnimation);
		// 设置自定义布局
		setContentView(view);
	}

	public DownLoadDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}


	// 		显示等待Dialog
	public static void showMyProgressDialog(Context context, String msg) {
		 // 取得布局文件
		View view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "ui_dialog_view1"),
				null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(MResource
				.getIdByName(context, "id", "progressdialog_view"));
		//获取要显示的文字的TextView
		TextView tipTextView = (TextView) view.findViewById(MResource.getIdByName(
				context, "id", "tv_dialog_text"));
		//将自定义 等待提示 信息赋值 到信息上
		tipTextView.setText(msg); 
		// A new dialog is built on every call, so the isShowing check below only sees a fresh,
		// hidden dialog and shows it.
		dialog = new Dialog(context, MResource.getIdByName(context, "style", "progressloading_dialog"));
		dialog.setCancelable(true);		//	可取消
		dialog.setContentView(view);	//	设置布局
		if (dialog != null) {
			if (!dialog.isShowing()) {	//	如果dialog不为空且未显示就show出来
				dialog.show();
			}
		}
	}

//		关闭等待Dialog
	public static void dismissProgressDialog() {
		// The reference is cleared only when the dialog was showing; a dialog that was already
		// hidden stays referenced.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	
	public void setMsg(String msg){
		if(tv_msg!=null){
			tv_msg.setText(msg);
		}
	}
	
	public void setMsg(int resId){
		if(tv_msg!=null){
			// Resolves the id through the context saved by the constructor.
			tv_msg.setText(context.getString(resId));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
