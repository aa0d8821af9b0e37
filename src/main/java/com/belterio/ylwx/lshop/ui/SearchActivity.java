/*
 * Search screen whose "type" extra picks product search ("p") or shop search ("s"). initData sets
 * the input hint for that type. The search button passes the entered text to ProductListActivity
 * as "proname" or to NearShopActivity as "shopname", then closes this screen. With any other or
 * missing type, no hint is set and the button only closes the screen.
 */
package com.belterio.ylwx.lshop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.icobutton.NearShopActivity;
import com.belterio.ylwx.lshop.ui.productlist.ProductListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchActivity extends Activity {

    @ViewInject(R.id.txt_search_key)
    private EditText txtKey;
    /**
     * Stays null when the intent has no "type" extra, which leaves both initData and the search
     * click on their no-match path.
     */
    private String searchType;
    @ViewInject(R.id.img_search_back)
    private ImageView btnBack;
    @ViewInject(R.id.img_search_btn)
    private ImageView btnSearch;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ViewUtils.inject(this); // 注入view和事件

        if (getIntent().getStringExtra("type")!=null) {
            searchType = getIntent().getStringExtra("type");
        }
        setLinstener();
        initData();

    }

    private void initData(){
        if ("p".equals(searchType)) {
            txtKey.setHint("请输入要搜索的商品");
        } else if ("s".equals(searchType)) {
            txtKey.setHint("请输入要搜索的店铺");
        }

    }
    private  void setLinstener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("p".equals(searchType)) {
                    // 进入商品列表
                    Intent myIntent=new Intent();
                    // Sent exactly as typed, including an empty string when nothing was entered.
                    myIntent.putExtra("proname", txtKey.getText().toString());
                    myIntent.setClass(getBaseContext(), ProductListActivity.class);
                    startActivity(myIntent);

                } else if ("s".equals(searchType)) {
                    // 进入附近店铺
                    Intent myIntent=new Intent();
                    // Also sent exactly as typed, so NearShopActivity receives an empty string
                    // when the field is blank.
                    myIntent.putExtra("shopname", txtKey.getText().toString());
                    myIntent.setClass(getBaseContext(), NearShopActivity.class);
                    startActivity(myIntent);

                }
                // Runs for every type, so the search screen does not stay on the back stack after
                // a search.
                finish();
            }
        });
    }
}
