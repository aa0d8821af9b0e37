/*
 * Dial pad. A grid of twelve keys appends characters to the number field, and a delete button
 * removes the last character. The call button hands the typed number to CallBackActivity.call as a
 * single, non-conference call.
 */
package com.belterio.ylwx.netphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 描 述:拨号页签：按键输入号码，拨打时由服务器回拨
 */
public class DialWhellFragment extends Fragment {

    /**
     * Grid positions map one to one onto this array, so position 9 appends "*" and position 11
     * appends "#".
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    private TextView txtNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.np_dial, container, false);
        txtNumber = (TextView) view.findViewById(R.id.np_dial_number);
        GridView grdKeys = (GridView) view.findViewById(R.id.np_dial_keys);
        grdKeys.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.np_dial_key, KEYS));
        grdKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                txtNumber.append(KEYS[position]);
            }
        });
        view.findViewById(R.id.np_dial_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence number = txtNumber.getText();
                // Deleting from an empty field does nothing, which keeps subSequence from getting
                // a negative end.
                if (number.length() > 0) {
                    txtNumber.setText(number.subSequence(0, number.length() - 1));
                }
            }
        });
        view.findViewById(R.id.np_dial_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a prompt; any other text is sent as typed, * and #
                // included.
                if (txtNumber.getText().length() == 0) {
                    Toast.makeText(getActivity(), "请输入要拨打的号码", Toast.LENGTH_SHORT).show();
                } else {
                    CallBackActivity.call(getActivity(), txtNumber.getText().toString(), false);
                }
            }
        });
        return view;
    }
}
