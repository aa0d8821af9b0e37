/*
 * Turns a list of ProfitRecords into rows for an AdapterView. The constructor keeps the caller's
 * list reference and builds an inflater from the context. getView reuses a recycled row by reading
 * its ProfitRecoredItem holder from the view tag, then writes four text fields from the record at
 * that position.
 */
package com.belterio.ylwx.lshop.adapter.league_construction_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.ProfitRecords;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ProfitRecordsAdapter extends BaseAdapter {

    private List<ProfitRecords> list;

    private Context mContext;

    private LayoutInflater mInflater;

    public ProfitRecordsAdapter(List<ProfitRecords> list, Context context) {
        this.list = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        // The conditional gives the same value as list.size(). There is no null guard, so the list
        // must be non-null before the view asks for a count.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfitRecoredItem profitRecoredItem;
        // Inflation and injection run only for a new row; a recycled row already carries its
        // holder in the tag set just below.
        if (convertView == null) {
            profitRecoredItem = new ProfitRecoredItem();
            convertView = mInflater.inflate(R.layout.item_profitrecords, null);
            ViewUtils.inject(profitRecoredItem, convertView);
            convertView.setTag(profitRecoredItem);
        } else {
            profitRecoredItem = (ProfitRecoredItem) convertView.getTag();
        }


        // Each field falls back to its bare label when the value is null, so a missing value still
        // leaves a visible row.
        profitRecoredItem.mTxtUsername.setText(list.get(position).getFansname() != null ? "粉丝用户名：" + list.get(position).getFansname() : "粉丝用户名：");
        profitRecoredItem.mTxtMoney.setText(list.get(position).getMoneys() != null ? "交易金额：" + list.get(position).getMoneys() : "交易金额：");
        profitRecoredItem.mTxtPaymethod.setText(list.get(position).getPaymethod() != null ? "交易方式：" + list.get(position).getPaymethod() : "交易方式：");
        // A present date is shown without any prefix; only the null case shows a label.
        profitRecoredItem.mTxtDate.setText(list.get(position).getAdddate() != null ? list.get(position).getAdddate() : "注册日期：");


        return convertView;

    }

    private class ProfitRecoredItem {


        @ViewInject(R.id.txt_item_profitrecords_username)
        private TextView mTxtUsername;

        @ViewInject(R.id.txt_item_profitrecords_money)
        private TextView mTxtMoney;

        @ViewInject(R.id.txt_item_profitrecords_paymenthod)
        private TextView mTxtPaymethod;

        @ViewInject(R.id.txt_item_profitrecords_date)
        private TextView mTxtDate;

    }


}
