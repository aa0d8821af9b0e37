/*
 * Binds each ShopCart entry to a recycled row view and wires that row's controls. getView fills
 * the row from the entry, then attaches listeners for the checkbox, delete button, minus and plus
 * counters and the confirm button. Edits are written back into the mProductList entries and
 * reported through the registered ShopCartCallBack. Deletions and confirmed quantities are posted
 * to server endpoints and applied only when the reply is "1". Row mode, selection and quantities
 * live on the ShopCart objects rather than the views, so a recycled view is rebuilt correctly on
 * the next bind.
 */
package com.belterio.ylwx.lshop.adapter.shopcart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.ShopCart;
import com.belterio.ylwx.lshop.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ShopCartAdapter extends BaseAdapter {
    /**
     * Shared by every row's delete and update requests; it is created on the first request start
     * and then shown again and dismissed for each later request.
     */
    private ProgressDialog progressDialog = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<String> mGroups;
    /**
     * The list passed in is stored without copying, so quantity, selection and mode changes made
     * here land in the caller's list.
     */
    private List<ShopCart> mProductList;
    private ShopCartCallBack callBack;
    private Product product;
    /**
     * Image loader from BitmapHelp; getView calls display on it for row photos.
     */
    private BitmapUtils bitmapUtils;
    private String type;


    public ShopCartAdapter(Context mContext, List<String> mGroups, List<ShopCart> mProductList) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mGroups = mGroups;
        this.mProductList = mProductList;
        this.bitmapUtils = BitmapHelp.getBitmapUtils(this.mContext);
    }

    @Override
    public int getCount() {
        // One row per cart entry; the group list plays no part in the count.
        return mProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Shopcart_Product_Item item = null;
        // View holder pattern: a new row is inflated once and ViewUtils fills the holder's
        // annotated fields, then the holder rides on the view's tag so a recycled view skips the
        // lookups.
        if (convertView == null) {
            item = new Shopcart_Product_Item();
            convertView = mInflater.inflate(R.layout.shopcart_product_item, null);
            ViewUtils.inject(item, convertView);
            convertView.setTag(item);
        } else {
            item = (Shopcart_Product_Item) convertView.getTag();
        }

        final int selposition = position;
        // Captured as final so every listener below works on the entry bound in this call, not on
        // whatever the view shows after recycling.
        final ShopCart shopCart = this.mProductList.get(position);
        final Shopcart_Product_Item item1 = item;
        item.shopCartName.setText(shopCart.get_fldname() == null ? "" : shopCart.get_fldname());
        item.shopcartprice.setText(shopCart.get_fldpice()==null?"":shopCart.get_fldpice());
        item.shopcartsize.setText(shopCart.get_size()==null?"":shopCart.get_size());
        // The summary count is prefixed with a multiplication sign, e.g. quantity "3" shows as
        // "×3"; a null quantity shows nothing.
        item.shopcartprcount.setText(shopCart.get_quantity()==null?"":"×"+shopCart.get_quantity());
        item.shopcart_product_item_color.setText(shopCart.get_color()==null?"":shopCart.get_color());
        // The ImageView tag remembers the URL it is already showing, so rebinding the same entry
        // does not reload its photo; a null URL leaves the previous image in place.
        if ((shopCart.get_fldphotourl() != null && !shopCart.get_fldphotourl().equals(item1.shopCartImage.getTag()))) {
            item1.shopCartImage.setTag(shopCart.get_fldphotourl());
            bitmapUtils.display(item1.shopCartImage, shopCart.get_fldphotourl());
        }

        // This editable counter holds the raw quantity that the minus, plus and confirm handlers
        // read back and parse.
        item.txt_count_shopcart_product_item.setText(shopCart.get_quantity() == null ? "" : shopCart.get_quantity());

        // showEdit decides whether the quantity editing panel is visible for this entry.
        if (shopCart.isShowEdit()) {
            item1.shopcart_product_item_relayout_edit.setVisibility(View.VISIBLE);
        } else {
            item1.shopcart_product_item_relayout_edit.setVisibility(View.GONE);
        }

        // operationType picks the row mode: "del" shows the delete button, "sumcount" shows the
        // confirm button; any other value leaves both as the recycled view had them.
        if (shopCart.getOperationType().equals("del")) {
            item1.shopcartdel.setVisibility(View.VISIBLE);
            item1.btn_sumcount_shopcart_product_item.setVisibility(View.GONE);
        } else if (shopCart.getOperationType().equals("sumcount")) {
            item1.btn_sumcount_shopcart_product_item.setVisibility(View.VISIBLE);
            item1.shopcartdel.setVisibility(View.GONE);
        }

        // For entries in an activity the regular price is struck through; setFlags replaces all
        // paint flags, so the else branch clears the strike left by a recycled row. Both branches
        // fill the active price the same way.
        if (shopCart.is_fldisactivity()) {
            item.shopcartprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            item1.shopcart_product_item_fldactiveprice.setText(shopCart.get_fldactiveprice() == null ? "" : shopCart.get_fldactiveprice());
        } else {
            item.shopcartprice.getPaint().setFlags(0);
            item1.shopcart_product_item_fldactiveprice.setText(shopCart.get_fldactiveprice() == null ? "" : shopCart.get_fldactiveprice());
        }

        // The checkbox always mirrors the entry's clearing flag, so recycled views never carry
        // another entry's tick.
        if (shopCart.isClearing()) {
            item.chk.setChecked(true);
        } else {
            item.chk.setChecked(false);
        }


        item.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag on the list entry at this position, which is the same object as
                // shopCart, then asks the host to recompute, passing null rather than an amount.
                mProductList.get(selposition).setClearing(!shopCart.isClearing());
                if (callBack != null) {
                    callBack.changeTotal(null);
                }
            }
        });

        item.shopcartdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is only built when a callback is registered, because
                // removal after a successful delete is left entirely to the callback.
                if (callBack != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("是否要删除该数据?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestParams params = new RequestParams();
                            // The server identifies the cart line by the entry's get_shoppid
                            // value.
                            params.addBodyParameter("shopcarid", shopCart.get_shoppid());
                            HttpUtils http = new HttpUtils();
                            http.send(HttpRequest.HttpMethod.POST,
                                    mContext.getString(R.string.service_url) + "/Products/ShoppingCarDel.ashx",
                                    params,
                                    new RequestCallBack<String>() {

                                        @Override
                                        public void onStart() {
                                            // ProgressDialog.show already displays the new dialog;
                                            // the following show() is what brings back a dialog
                                            // dismissed by an earlier request.
                                            if (progressDialog == null) {
                                                progressDialog = ProgressDialog.show(mContext, "", "正在处理...");
                                            }
                                            progressDialog.show();
                                        }

                                        @Override
                                        public void onLoading(long total, long current, boolean isUploading) {
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            progressDialog.dismiss();
                                            if (responseInfo != null && responseInfo.result != null) {
                                                // Success is a trimmed body of exactly "1"; any
                                                // other body shows a failure toast, and a null
                                                // response only dismisses the progress dialog.
                                                if (responseInfo.result.trim().equals("1")) {
                                                    if (callBack != null) {
                                                        // The adapter does not remove the entry itself; the
                                                        // host must drop it from the list and refresh.
                                                        callBack.delShopCart(shopCart);
                                                    }
                                                } else {
                                                    Toast.makeText(mContext, "删除记录失败!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            progressDialog.dismiss();
                                            Toast.makeText(mContext, "请求删除记录失败,请检查网络!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
                    // Choosing no only closes the dialog.
                    builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });


        // Another alias of the same holder, used by the counter and confirm listeners.
        final Shopcart_Product_Item item2 = item;
        item.txt_minus_shopcart_product_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first minus or plus press switches the row to "sumcount" mode, and recording
                // it in operationType keeps the confirm button visible if the row is rebound
                // before confirming.
                if (item2.btn_sumcount_shopcart_product_item.getVisibility() == View.GONE) {
                    shopCart.setOperationType("sumcount");
                    item2.btn_sumcount_shopcart_product_item.setVisibility(View.VISIBLE);
                    item2.shopcartdel.setVisibility(View.GONE);
                }

                // The counter is empty when get_quantity() was null at bind time; that counts as 0.
                String countText = item2.txt_count_shopcart_product_item.getText().toString();
                int count = countText.length() == 0 ? 0 : Integer.parseInt(countText);
                // Minus stops at 1: a counter of 2 becomes 1, a counter of 1 stays, and an empty
                // counter (0) is left unchanged.
                if (count > 1) {
                    count--;
                    item2.txt_count_shopcart_product_item.setText(count + "");
                    // The new count is stored immediately as the entry's quantity, before any
                    // server confirmation, so totals follow the edit; quantityTmp still holds the
                    // last confirmed value.
                    mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());
                    item2.shopcartprcount.setText(shopCart.get_quantity());
                    if (callBack != null) {
                        callBack.changeTotal(null);
                    }
                }
            }
        });

        item.txt_plus_shopcart_product_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item2.btn_sumcount_shopcart_product_item.getVisibility() == View.GONE) {
                    shopCart.setOperationType("sumcount");
                    item2.btn_sumcount_shopcart_product_item.setVisibility(View.VISIBLE);
                    item2.shopcartdel.setVisibility(View.GONE);
                }
                String countText = item2.txt_count_shopcart_product_item.getText().toString();
                int count = countText.length() == 0 ? 0 : Integer.parseInt(countText);
                // Plus stops at the entry's stock count: with get_fldNumbers() "5", a counter of 4
                // becomes 5 and further presses do nothing; an empty counter starts from 0, so the
                // first press gives 1.
                if (count < Integer.parseInt(shopCart.get_fldNumbers())) {
                    count++;
                    item2.txt_count_shopcart_product_item.setText(count + "");
                    mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());
                    item2.shopcartprcount.setText(shopCart.get_quantity());
                    if (callBack != null) {
                        callBack.changeTotal(null);
                    }
                }
            }
        });

        item.btn_sumcount_shopcart_product_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends the counter value to the server; cancelling rolls the row back.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("确定要修改购买的数量?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only sends when the row is still in "sumcount" mode, i.e. the confirm
                        // button is still visible.
                        if (item2.btn_sumcount_shopcart_product_item.getVisibility() != View.GONE) {
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("shopcarid", shopCart.get_shoppid());
                            // The requested quantity is read from the counter text at the moment
                            // of confirming.
                            params.addBodyParameter("sumcount", item2.txt_count_shopcart_product_item.getText().toString());
                            HttpUtils http = new HttpUtils();
                            http.send(HttpRequest.HttpMethod.POST,
                                    mContext.getString(R.string.service_url) + "/Products/ShoppingCarUpdate.ashx",
                                    params,
                                    new RequestCallBack<String>() {

                                        @Override
                                        public void onStart() {
                                            if (progressDialog == null) {
                                                progressDialog = ProgressDialog.show(mContext, "", "正在处理...");
                                            }
                                            progressDialog.show();
                                        }

                                        @Override
                                        public void onLoading(long total, long current, boolean isUploading) {
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            progressDialog.dismiss();
                                            if (responseInfo != null && responseInfo.result != null) {
                                                if (responseInfo.result.trim().equals("1")) {
                                                    // On success the row returns to "del" mode and both
                                                    // quantity and quantityTmp take the new value,
                                                    // making it the one a later cancel restores.
                                                    item2.btn_sumcount_shopcart_product_item.setVisibility(View.GONE);
                                                    item2.shopcartdel.setVisibility(View.VISIBLE);
                                                    shopCart.setOperationType("del");
                                                    mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());
                                                    mProductList.get(selposition).set_quantityTmp(item2.txt_count_shopcart_product_item.getText().toString());
                                                    item2.shopcartprcount.setText(shopCart.get_quantity());
                                                    if (callBack != null) {
                                                        callBack.changeTotal(null);
                                                    }
                                                } else {
                                                    // On rejection the row stays in "sumcount" mode with
                                                    // the unconfirmed count, so the user can retry or
                                                    // cancel.
                                                    Toast.makeText(mContext, "修改购买数量失败!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            progressDialog.dismiss();
                                            Toast.makeText(mContext, "请求修改购买数量失败,请检查网络!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restore the last confirmed quantity
                        if (item2.shopcartdel.getVisibility() == View.GONE) {
                            // Cancel also returns the row to "del" mode, hiding the confirm
                            // button.
                            item2.shopcartdel.setVisibility(View.VISIBLE);
                            item2.btn_sumcount_shopcart_product_item.setVisibility(View.GONE);
                            shopCart.setOperationType("del");
                            // A null quantityTmp leaves the counter empty, so the entry's quantity
                            // becomes an empty string.
                            item2.txt_count_shopcart_product_item.setText(shopCart.get_quantityTmp() == null ? "" : shopCart.get_quantityTmp());
                            mProductList.get(selposition).set_quantity(item2.txt_count_shopcart_product_item.getText().toString());
                            if (callBack != null) {
                                callBack.changeTotal(null);
                            }
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return convertView;
    }


    /**
     * Without a callback, checkbox and counter edits still change the entries but nothing is
     * reported, and the delete button does nothing.
     */
    public void setCallBack(ShopCartCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Holds one row's child views; each field is filled by ViewUtils from the view id in its
     * ViewInject annotation.
     */
    private static class Shopcart_Product_Item {
        @ViewInject(R.id.shopCartItemChk)
        private CheckBox chk;
        @ViewInject(R.id.shopCartName)
        private TextView shopCartName;
        @ViewInject(R.id.shopCartImage)
        private ImageView shopCartImage;
        @ViewInject(R.id.txt_count_shopcart_product_item)
        private TextView txt_count_shopcart_product_item;
        @ViewInject(R.id.shopcartdel)
        private Button shopcartdel;
        @ViewInject(R.id.shopcartprice)
        private TextView shopcartprice;
        @ViewInject(R.id.txt_minus_shopcart_product_item)
        private TextView txt_minus_shopcart_product_item;
        @ViewInject(R.id.txt_plus_shopcart_product_item)
        private TextView txt_plus_shopcart_product_item;
        @ViewInject(R.id.shopcart_product_item_relayout_edit)
        private RelativeLayout shopcart_product_item_relayout_edit;
        @ViewInject(R.id.btn_sumcount_shopcart_product_item)
        private Button btn_sumcount_shopcart_product_item;
        @ViewInject(R.id.shopcartsize)
        private TextView shopcartsize;
        @ViewInject(R.id.shopcartprcount)
        private TextView shopcartprcount;
        @ViewInject(R.id.shopcart_product_item_color)
        private TextView shopcart_product_item_color;
        @ViewInject(R.id.shopcart_product_item_fldactiveprice)
        private TextView shopcart_product_item_fldactiveprice;

    }
}
