/*
 * Right column of the two-column category screen; it binds its adapter to a new empty list that
 * nothing here fills, so it shows no rows.
 */
package com.belterio.ylwx.lshop.ui.productlist;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.belterio.ylwx.lshop.adapter.producttypelist.ProductTypeListRightAdapter;
import com.belterio.ylwx.lshop.entity.ProductType;

import java.util.ArrayList;

/**
 * 两栏分类的右栏（代码中没有它的数据来源，列表为空）
 */
public class ProductTypeListRightFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ProductTypeListRightAdapter(getActivity(), new ArrayList<ProductType>()));
    }
}
