/*
 * Hosts a layout holding a left and a right product type fragment, found by their ids. When its
 * own view is destroyed, it removes both of them from the fragment manager.
 */
package com.belterio.ylwx.lshop.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.productlist.ProductTypeListLeftFragment;
import com.belterio.ylwx.lshop.ui.productlist.ProductTypeListRightFragment;

public class ProductTypeListFragment extends Fragment {

    private View view;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_type_list_fragment, container, false);
        return view;
    }

    public void onDestroyView() {
        // 移除两个子Fragment
        ProductTypeListLeftFragment leftFragment = (ProductTypeListLeftFragment) getFragmentManager()
                .findFragmentById(R.id.product_type_list_left_frg);
        if (leftFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, where commit would throw.
            getFragmentManager().beginTransaction().remove(leftFragment).commitAllowingStateLoss();
        }
        ProductTypeListRightFragment rightFragment = (ProductTypeListRightFragment) getFragmentManager()
                .findFragmentById(R.id.product_type_list_right_frg);
        if (rightFragment != null) {
            getFragmentManager().beginTransaction().remove(rightFragment).commitAllowingStateLoss();
        }
        // Both children are removed before the superclass tears down this view.
        super.onDestroyView();
    }

}
