/*
 * Shows device contacts sorted by sort key, with each letter group's title pinned at the top of
 * the list and an A-Z index bar beside it. onCreateView loads and sorts the contacts, then gives
 * PinnedHeaderListView this adapter and a header view. It registers the list as the index bar's
 * filter, so touching a letter jumps to its group. Tapping a row calls that contact's number as a
 * single call. The section titles and pinned-header states both assume that contacts with the same
 * letter sit next to each other.
 */
package com.belterio.ylwx.netphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterio.ylwx.netphone.ctrl.IndexBarView;
import com.belterio.ylwx.netphone.ctrl.PinnedHeaderListView;
import com.belterio.ylwx.netphone.info.ContactInfo;
import com.belterio.ylwx.netphone.utils.GetContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描 述:电话本页签：本机联系人按拼音排序，字母分组的标题固定在顶部，右侧字母索引，点一个号码即回拨
 */
public class MyContactsFragment extends Fragment {

    /**
     * Sorted snapshot shared by the adapter, the click listener and the pinned header; positions
     * in all three index into it.
     */
    private List<ContactInfo> contacts;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.np_contacts, container, false);
        PinnedHeaderListView lstContacts = (PinnedHeaderListView) view.findViewById(R.id.np_contacts_list);
        GetContacts.getNumber(getActivity());
        contacts = sortContacts(GetContacts.lists);
        lstContacts.setAdapter(new ContactsAdapter(inflater));
        lstContacts.setPinnedHeaderView(inflater.inflate(R.layout.np_contact_header, lstContacts, false));
        lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CallBackActivity.call(getActivity(), contacts.get(position).getNumber(), false);
            }
        });
        ((IndexBarView) view.findViewById(R.id.np_contacts_index)).setFilter(lstContacts);
        return view;
    }

    /**
     * 作用:按拼音排序，非字母开头的（#）排在最后
     */
    static List<ContactInfo> sortContacts(List<ContactInfo> list) {
        // Sorts a copy, leaving the caller's list as it was.
        List<ContactInfo> sorted = new ArrayList<ContactInfo>(list);
        Collections.sort(sorted, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                // Entries with "#" go after all lettered entries. Within each side, order follows
                // String.compareTo on the sort key, and a null key compares as the text "null".
                // For example, keys "li", "zhang" and "123" sort as li, zhang, 123.
                boolean aOther = a.getLetter().equals("#"), bOther = b.getLetter().equals("#");
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return String.valueOf(a.getSortKey()).compareTo(String.valueOf(b.getSortKey()));
            }
        });
        return sorted;
    }

    private class ContactsAdapter extends BaseAdapter implements IPinnedHeader {
        private final LayoutInflater inflater;

        ContactsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.np_contact_item, parent, false);
            }
            ContactInfo contact = contacts.get(position);
            TextView txtSection = (TextView) convertView.findViewById(R.id.np_contact_section);
            // 每组的第一个联系人上方显示字母
            boolean first = position == 0 || !contact.getLetter().equals(contacts.get(position - 1).getLetter());
            txtSection.setVisibility(first ? View.VISIBLE : View.GONE);
            txtSection.setText(contact.getLetter());
            ((TextView) convertView.findViewById(R.id.np_contact_name)).setText(contact.getName());
            ((TextView) convertView.findViewById(R.id.np_contact_number)).setText(contact.getNumber());
            return convertView;
        }

        @Override
        public void configurePinnedHeader(View v, int position) {
            ((TextView) v).setText(contacts.get(position).getLetter());
        }

        @Override
        public int getPinnedHeaderState(int position) {
            // Out-of-range positions, which includes every position when the list is empty, hide
            // the pinned header.
            if (position < 0 || position >= contacts.size()) {
                return PINNED_HEADER_GONE;
            }
            // 本组最后一个联系人时，下一组的标题把固定的标题推上去
            if (position + 1 < contacts.size() && !contacts.get(position).getLetter().equals(contacts.get(position + 1).getLetter())) {
                return PINNED_HEADER_PUSHED_UP;
            }
            return PINNED_HEADER_VISIBLE;
        }
    }
}
