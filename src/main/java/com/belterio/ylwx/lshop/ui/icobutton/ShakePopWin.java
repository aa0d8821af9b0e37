/*
 * Builds and shows a centered dialog, 250 by 250 dp, for a shaken product, with its image, name, a
 * close icon and a claim button. Taps are reported back through OnActionSheetSelected with codes 0
 * (open details), 1 (close) and 2 (claim). A product whose activity id is "0" gets a clickable
 * info area instead of a visible claim button. Each tap handler calls the listener before
 * dismissing the dialog.
 */
package com.belterio.ylwx.lshop.ui.icobutton;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.ShakeProduct;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.belterio.ylwx.lshop.utils.DimenUtils;
import com.lidroid.xutils.BitmapUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 功能: 摇一摇窗口
 */
public class ShakePopWin {
    /**
     * The private constructor leaves only the static showSheet entry point.
     */
    private ShakePopWin() {}

    /**
     * 以Dialog的方式显示摇一摇。
     * @param context 上下文的实例
     * @param actionSheetSelected 商品选择监听
     * @param cancelListener 取消事件监听
     * @param product 摇到的商品
     * @return 返回窗口
     */
    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                    DialogInterface.OnCancelListener cancelListener, ShakeProduct product) {
        // Uses the NoTitleDialog style.
        final Dialog dlg = new Dialog(context, R.style.NoTitleDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.shakepopwin, null);
        dlg.setContentView(layout);
        // 关闭按钮
        ImageView imgClose = (ImageView) layout.findViewById(R.id.shake_popwin_close);
        // 商品图片
        ImageView imgProduct = (ImageView) layout.findViewById(R.id.shake_popwin_productimage);
        // 商品信息
        LinearLayout layoutInfo = (LinearLayout) layout.findViewById(R.id.shake_popwin_product);
        // 商品名称
        TextView txtProductName = (TextView)layout.findViewById(R.id.shake_popwin_productname);
        //领取
        final Button txtLq = (Button)layout.findViewById(R.id.shake_popwin_lq);
        // Each dialog inflates a fresh button; its own click handler disables it.
        txtLq.setEnabled(true);
        txtLq.setClickable(true);
        // 显示图片
        if(StringUtils.isNotEmpty(product.getProimg())){
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(context);
            bitmapUtils.display(imgProduct, product.getProimg());
        } else {
            imgProduct.setImageDrawable(context.getResources().getDrawable(R.drawable.smallimagebg));
        }
        // 有活动时显示领取按钮，否则点击商品信息查看详情
        if (!product.getActivityid().equals("0")){
            txtLq.setVisibility(View.VISIBLE);
        } else {
            //绑定事件
            layoutInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Code 0 asks the activity to open the product detail screen.
                    actionSheetSelected.onClick(0);
                    dlg.dismiss();
                }
            });
        }
        // 商品名称
        txtProductName.setText(product.getProname());

        //绑定事件
        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 1 tells the activity the popup was closed without a choice.
                actionSheetSelected.onClick(1);
                dlg.dismiss();
            }
        });

        //绑定事件
        txtLq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled before the callback, so a quick second tap cannot send a
                // second claim before the dialog closes.
                txtLq.setEnabled(false);
                txtLq.setClickable(false);
                actionSheetSelected.onClick(2);
                dlg.dismiss();
            }
        });
        Window dialogWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // dip2px converts 250 dp into pixels for the device density.
        lp.width = DimenUtils.dip2px(context,250f);
        lp.height = DimenUtils.dip2px(context,250f);
        // 位置调整
        dialogWindow.setAttributes(lp);

        // Touching outside does not cancel the dialog, but the back key still cancels it and
        // reaches cancelListener when one is given.
        dlg.setCanceledOnTouchOutside(false);
        if (cancelListener != null)
            dlg.setOnCancelListener(cancelListener);
        dlg.show();

        return dlg;
    }

    /**
     * Receives 0, 1 or 2 from the popup's tap handlers, as described in the overview.
     */
    public interface OnActionSheetSelected {
        /**
         * 事件
         * @param whichButton 点击按钮
         */
        void onClick(int whichButton);
    }
}
