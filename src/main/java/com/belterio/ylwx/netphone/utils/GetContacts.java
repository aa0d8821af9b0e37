/*
 * Reads phone contacts into the shared static list lists and writes call-log entries. getNumber
 * clears the list, then queries every phone row whose display name differs from one fixed name.
 * For each row it adds a ContactInfo holding the name, the number and a sort key. The method
 * itself returns null, so callers read lists afterwards. saveContLog inserts the given values into
 * the system call log and ignores any exception.
 */
package com.belterio.ylwx.netphone.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.belterio.ylwx.netphone.info.ContactInfo;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class GetContacts {
	
	/**
	 * Refilled in place by every getNumber call; a contact with several numbers appears once for
	 * each number, since the query runs over phone rows.
	 */
	public static ArrayList<ContactInfo> lists = new ArrayList<ContactInfo>();
	
	public static String getNumber(Context context) {
        lists.clear();

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, };

        Cursor contactsCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " !=? ",
                new String[] { "移联网信" }, null) ;
        // A null cursor returns early, leaving the list empty after the clear above.
        if (contactsCursor == null) {
            return null;
        }

        while (contactsCursor.moveToNext()) {

        	String phoneNumber = contactsCursor.getString(contactsCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String phoneName = contactsCursor.getString(contactsCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			// 第4列为 sort_key
			String phoneSort = contactsCursor
					.getString(3);
			try {
				phoneSort = ToPinYin.getPinYin(phoneName);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}

            ContactInfo phoneInfo = new ContactInfo(phoneName, phoneNumber,
                   phoneSort);
                   lists.add(phoneInfo);
        }
        contactsCursor.close();
        
        
		// Returns null in every case; the results are in lists.
		return null;
	}

	public static void saveContLog(Context context, ContentValues values) {
		try {
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception e) {
			// Okay whatever, don't crash
		}
	}

}
