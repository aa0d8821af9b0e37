/*
 * Lists the device call log newest first. Each row shows the cached contact name, or the number
 * when there is none, plus a direction label with date and time. The list is rebuilt on every
 * onResume. A tap passes that row's number to CallBackActivity.call as a single call.
 */
package com.belterio.ylwx.netphone;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描 述:通话记录页签：本机的通话记录，最新的在前，点一条即回拨
 */
public class CallLogFragment extends Fragment {

    private ListView lstCallLog;
    /**
     * Rows are kept in adapter order, so a tapped position indexes the matching entry; the list is
     * cleared and refilled on each load.
     */
    private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lstCallLog = new ListView(getActivity());
        lstCallLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CallBackActivity.call(getActivity(), calls.get(position).get("number"), false);
            }
        });
        return lstCallLog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 回来时重新读取，刚拨出的电话也显示
        loadCallLog();
    }

    private void loadCallLog() {
        calls.clear();
        // The projection columns are read by index below: 0 is the number, 1 the cached name, 2
        // the type and 3 the date in milliseconds.
        Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE},
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                String name = cursor.getString(1);
                int type = cursor.getInt(2);
                Map<String, String> call = new HashMap<String, String>();
                call.put("number", number);
                call.put("name", name == null || name.length() == 0 ? number : name);
                // Incoming and missed calls get their own labels; every other type, outgoing
                // included, is labelled as outgoing, followed by the date in yyyy-MM-dd HH:mm.
                call.put("info", (type == CallLog.Calls.INCOMING_TYPE ? "呼入 " : type == CallLog.Calls.MISSED_TYPE ? "未接 " : "呼出 ")
                        + format.format(new Date(cursor.getLong(3))));
                calls.add(call);
            }
            cursor.close();
        }
        // A new adapter is set even when the cursor is null, which leaves an empty list.
        lstCallLog.setAdapter(new SimpleAdapter(getActivity(), calls, android.R.layout.simple_list_item_2,
                new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
