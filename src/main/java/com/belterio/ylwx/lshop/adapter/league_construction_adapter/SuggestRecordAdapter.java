/*
 * Turns a list of SuggestRecord into rows showing a fans name, an add date and two IMEI values. A
 * null list is treated as empty for counting and item lookup. getView reuses a recycled row's
 * holder from its tag before filling it.
 */
package com.belterio.ylwx.lshop.adapter.league_construction_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.SuggestRecord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SuggestRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<SuggestRecord> mList;
    private LayoutInflater mInflater;

    public SuggestRecordAdapter(Context context, List<SuggestRecord> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can be attached before data is loaded.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns null only for a null list; an out-of-range position on a real list still
        // throws.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_suggest_record, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all four setText calls, so a recycled row keeps the text it last
        // showed.
        SuggestRecord item = mList.get(position);
        if (item != null) {
            // Unlike ProfitRecordsAdapter, the label is always written and a null value becomes an
            // empty suffix, e.g. a null imei1 shows just the label.
            holder.mFansName.setText("粉丝用户名：" + (item.getFansname() == null ? "" : item.getFansname()));
            holder.mAddDate.setText("注册时间：" + (item.getAdddate() == null ? "" : item.getAdddate()));
            holder.mFirstCode.setText("串号一：" + (item.getImei1() == null ? "" : item.getImei1()));
            holder.mSecondCode.setText("串号二：" + (item.getImei2() == null ? "" : item.getImei2()));
        }
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.txt_item_suggest_fansname)
        private TextView mFansName;

        @ViewInject(R.id.txt_item_suggest_adddate)
        private TextView mAddDate;

        @ViewInject(R.id.txt_item_suggest_code_first)
        private TextView mFirstCode;

        @ViewInject(R.id.txt_item_suggest_code_second)
        private TextView mSecondCode;
    }
}
