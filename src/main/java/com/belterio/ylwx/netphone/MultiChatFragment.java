/*
 * Builds a conference call from typed numbers plus contacts ticked in a multiple-choice list.
 * Contacts are loaded and sorted by MyContactsFragment.sortContacts when the view is created. The
 * list rows are built in that same order, so a checked position indexes contacts directly. On
 * call, all numbers are joined with commas and passed to CallBackActivity.call with conference
 * set.
 */
package com.belterio.ylwx.netphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belterio.ylwx.netphone.info.ContactInfo;
import com.belterio.ylwx.netphone.utils.GetContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述:多人通话页签：输入号码或在电话本中勾选多个号码，一起发起电话会议
 */
public class MultiChatFragment extends Fragment {

    private EditText edtNumbers;
    private ListView lstContacts;
    private List<ContactInfo> contacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.np_multichat, container, false);
        edtNumbers = (EditText) view.findViewById(R.id.np_multi_numbers);
        lstContacts = (ListView) view.findViewById(R.id.np_multi_contacts);
        // Called before GetContacts.lists is read on the next line.
        GetContacts.getNumber(getActivity());
        contacts = MyContactsFragment.sortContacts(GetContacts.lists);
        List<String> items = new ArrayList<String>();
        for (ContactInfo contact : contacts) {
            items.add(contact.getName() + "  " + contact.getNumber());
        }
        lstContacts.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items));
        view.findViewById(R.id.np_multi_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> numbers = new ArrayList<String>();
                // Splits on any run of commas (ASCII or full-width) or whitespace. A leading
                // separator yields an empty first piece, which the length check drops. For
                // example, " 138,139，140" gives 138, 139 and 140.
                for (String number : edtNumbers.getText().toString().split("[,，\\s]+")) {
                    if (number.length() > 0) {
                        numbers.add(number);
                    }
                }
                SparseBooleanArray checked = lstContacts.getCheckedItemPositions();
                // Ticked contacts are appended after the typed numbers, and duplicates are kept.
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        numbers.add(contacts.get(i).getNumber());
                    }
                }
                if (numbers.isEmpty()) {
                    Toast.makeText(getActivity(), "请输入或勾选参加通话的号码", Toast.LENGTH_SHORT).show();
                } else {
                    CallBackActivity.call(getActivity(), TextUtils.join(",", numbers), true);
                }
            }
        });
        return view;
    }
}
