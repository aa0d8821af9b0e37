/*
 * Binds each MeetingSignInfo in a list to a meeting_sign_item row that shows the name, sign date,
 * start, end and a status label, and opens MyQuanListActivity for a tapped meeting. The list is
 * the instance passed to the constructor and is not copied. Its owner changes it and calls
 * notifyDataSetChanged to refresh the rows. Rows are recycled through a ViewHodler stored in each
 * view's tag.
 */
package com.belterio.ylwx.lshop.ui.meeting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.MeetingSignInfo;
import com.belterio.ylwx.lshop.ui.youhuiquan.MyQuanListActivity;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 会议签到列表适配器
 */
public class MeetingSignAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MeetingSignInfo> list;
    private Context context;

    public class ViewHodler {
        @ViewInject(R.id.lin_meeting_info)
        private LinearLayout lin_meeting_info;
        @ViewInject(R.id.tv_meeting_sign_name)
        private TextView tv_meeting_sign_name;
        @ViewInject(R.id.tv_meeting_sign_time)
        private TextView tv_meeting_sign_time;
        @ViewInject(R.id.tv_meeting_kaishi)
        private TextView tv_meeting_kaishi;
        @ViewInject(R.id.tv_meeting_jieshu)
        private TextView tv_meeting_jieshu;
        @ViewInject(R.id.tv_meeting_zhuangtai)
        private TextView tv_meeting_zhuangtai;

    }


    public MeetingSignAdapter(Context context, List<MeetingSignInfo> list) {
        this.list = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches return list.size(), so an empty list gives 0 rows.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHodler viewHodler;

        // A row is inflated only when no recycled view is offered; a recycled view already carries
        // its holder in its tag.
        if (convertView == null) {

            viewHodler = new ViewHodler();
            // The row is inflated without a parent, so layout params declared on the item's root
            // are not applied.
            convertView = mInflater.inflate(R.layout.meeting_sign_item, null);
            ViewUtils.inject(viewHodler, convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        // Blank fields are set to empty text, so a recycled row does not keep the previous item's
        // value.
        viewHodler.tv_meeting_sign_name.setText(StringUtil.isNotBlank(list.get(position).getMeetingname()) ? list.get(position).getMeetingname() : "");
        viewHodler.tv_meeting_sign_time.setText(StringUtil.isNotBlank(list.get(position).getSigndate()) ? list.get(position).getSigndate() : "");
        viewHodler.tv_meeting_kaishi.setText(StringUtil.isNotBlank(list.get(position).getMeetingstart()) ? list.get(position).getMeetingstart() : "");
        viewHodler.tv_meeting_jieshu.setText(StringUtil.isNotBlank(list.get(position).getMeetingend()) ? list.get(position).getMeetingend() : "");
        // The status text is only set for "0", "1" or "2", and cleared for a blank state. For an
        // unknown state, a recycled row keeps the text of the last item it showed.
        if(StringUtil.isNotBlank(list.get(position).getState())){
            if (list.get(position).getState().equals("0")) {
                viewHodler.tv_meeting_zhuangtai.setText("未开始");
            }
            if (list.get(position).getState().equals("1")) {
                viewHodler.tv_meeting_zhuangtai.setText("进行中");
            }
            if (list.get(position).getState().equals("2")) {
                viewHodler.tv_meeting_zhuangtai.setText("已结束");
            }
        } else {
            viewHodler.tv_meeting_zhuangtai.setText("");
        }

        // The listener is set again on every bind, so a recycled row opens the meeting at its
        // current position and not the one it was first built for.
        viewHodler.lin_meeting_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("meetingid", list.get(position).getMeetingid());
                intent.setClass(context, MyQuanListActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
