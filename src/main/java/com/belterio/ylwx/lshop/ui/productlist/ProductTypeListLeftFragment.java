/*
 * Left column of a two-column category screen, listing the product types returned by
 * ProductType.ashx. The adapter is first bound to an empty list. A background task then fetches
 * and parses the JSON array, and on the main thread the list contents are swapped and the adapter
 * notified.
 */
package com.belterio.ylwx.lshop.ui.productlist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.producttypelist.ProductTypeListLeftAdapter;
import com.belterio.ylwx.lshop.entity.ProductType;
import com.belterio.ylwx.lshop.utils.HttpClient;
import com.belterio.ylwx.lshop.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 两栏分类的左栏：服务器上的全部商品类型
 */
public class ProductTypeListLeftFragment extends ListFragment {

    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear and
     * addAll rather than reassigned.
     */
    private List<ProductType> list = new ArrayList<ProductType>();
    private ProductTypeListLeftAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ProductTypeListLeftAdapter(getActivity(), list);
        setListAdapter(adapter);
        final String url = getString(R.string.service_url) + "/Products/ProductType.ashx";
        new AsyncTask<Void, Integer, ProductType[]>() {
            @Override
            protected ProductType[] doInBackground(Void... params) {
                // Runs off the main thread; a null body or unparseable JSON yields null, which
                // onPostExecute treats as "keep the current list".
                String json = HttpClient.GetSyncByParams(url, null);
                return json != null ? JsonUtil.JsonToObject(json, ProductType[].class) : null;
            }

            @Override
            protected void onPostExecute(ProductType[] types) {
                // On failure the list stays as it was (empty on first load) and no message is
                // shown.
                if (types != null) {
                    list.clear();
                    list.addAll(Arrays.asList(types));
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
