/*
 * Builds a centered, untitled Dialog from a theme and a layout resource, and keeps it in one
 * static field shared by every caller. Both getInstance and the three-argument constructor run
 * init, so each call replaces the shared dialog with a new one. getInstance then returns the
 * dialog it just built.
 */
package com.belterio.ylwx.lshop.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class DialogView extends Dialog{
    /**
     * Holds only the most recently built dialog; each init call overwrites it.
     */
    private static Dialog mDialog;

    public DialogView(Context context) {
        super(context);
    }

    public DialogView(Context context, int theme, int layout) {
        super(context, theme);
        init(context, theme, layout);
    }

    protected DialogView(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    private static void init(Context context, int theme, int layout){
        mDialog = new Dialog(context, theme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除Title
        Window dialogWindow = mDialog.getWindow();// 获取Window对象
        dialogWindow.setGravity(Gravity.CENTER);
        // The layout is inflated with a null parent, so layout parameters on the resource's root
        // view are not resolved against a parent.
        final View view = LayoutInflater.from(context).inflate(layout, null);
        mDialog.setContentView(view);
    }


    public static Dialog getInstance(Context context, int theme, int layout) {
        init(context, theme, layout);
        return mDialog;
    }

}
