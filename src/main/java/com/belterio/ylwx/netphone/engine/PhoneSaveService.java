/*
 * Keeps one device contact, stored under a fixed display name, in step with a list of phone
 * numbers fetched from the server, at most once per day of month. onStartCommand posts the
 * request, and its callback parses the JSON reply into PhoneInfo items and hands the non-empty
 * numbers to CheckPhoneNum. CheckPhoneNum either adds missing numbers to the remembered raw
 * contact through updatePhoneNum, or clears out raw contacts with that name and builds a fresh one
 * through savePhoneNum. The preference and resolver fields are set only in onStartCommand, so
 * every other method relies on it having run first.
 */
package com.belterio.ylwx.netphone.engine;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.belterio.ylwx.netphone.R;
import com.belterio.ylwx.netphone.info.PhoneInfo;
import com.belterio.ylwx.netphone.utils.JsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class PhoneSaveService extends Service {

	private ContentResolver resolver;
	/**
	 * Read once per start and reused inside the callback, so the day written back is the same day
	 * that was checked.
	 */
	private Calendar calendar;
	/**
	 * Holds "updateDay", the day of month of the last successful sync, and "contactId", the raw
	 * contact id that owns the synced numbers.
	 */
	private SharedPreferences preference;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(preference == null)
			preference = getApplicationContext().getSharedPreferences("phoneInfo", Context.MODE_PRIVATE);
		
		if(resolver == null)
			resolver = getApplication().getContentResolver();
		
		calendar = Calendar.getInstance();
		// Only the day of month is compared: a stored "5" matches the 5th of any month, and the
		// default "" never matches, so the first run always syncs.
		String updateDay = preference.getString("updateDay", "");
		if(!updateDay.equals((calendar.get(Calendar.DAY_OF_MONTH) + ""))){
				
			HttpUtils http = new HttpUtils(); 
			http.send(HttpRequest.HttpMethod.POST,  getString(R.string.service_url) + "/WPhone/GetCallBackNumber.ashx", new RequestCallBack<String>(){
	
				@Override
				public void onStart() {
				}
	
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					if (responseInfo != null && responseInfo.result != null) {
						ArrayList<String> phoneInfo = new ArrayList<String>();
						PhoneInfo[] phones = JsonUtil.JsonToObject(responseInfo.result, PhoneInfo[].class);
						if (phones != null) {
							for (PhoneInfo phone : phones) {
								if(phone.get_number() != null && phone.get_number().length() > 0)
									phoneInfo.add(phone.get_number());
							}
							
							// CheckPhoneNum may remove entries from phoneInfo, so the list must
							// not be reused after this call.
							CheckPhoneNum(phoneInfo);
							
							// The day is recorded only when the reply parsed to a non-null array.
							// A failed request or unparsable body leaves "updateDay" unchanged, so
							// the next start tries again.
							SharedPreferences.Editor editor = preference.edit();
							editor.putString("updateDay", calendar.get(Calendar.DAY_OF_MONTH) + "");
							editor.commit();
						}
	
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}
		
		// Runs as soon as send returns, before onSuccess or onFailure is called. The callback
		// still works on this instance's fields afterward.
		this.stopSelf();
		
		return super.onStartCommand(intent, flags, startId);
	}

	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Takes the branch on the stored raw contact id: with an id it keeps the existing contact and
	 * adds only new numbers, without one it rebuilds the contact from scratch.
	 */
	public void CheckPhoneNum(ArrayList<String> phoneInfo){
	    String contactId = preference.getString("contactId", "");
	    if(contactId != null && !contactId.equals("")){
	    	
			// Phone.NUMBER and the structured-name display name share the data1 column, so the
			// contact's name row also comes back here, holding the name string.
			Cursor cursorPhones = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER }, 
					ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[] { contactId }, null);
			// An empty result means the remembered raw contact no longer has data rows, so a new
			// contact is created with the full list.
			if(cursorPhones != null && cursorPhones.getCount() > 0){
		    	while (cursorPhones.moveToNext()) {
					String phone = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); //获取数据位置； 
					if(!phone.equals("移联网信")){
						// Drops numbers the contact already has. For example, a server list
						// [A,B,C] against stored A and B leaves [C] to insert.
						if(phoneInfo.indexOf(phone) != -1){
				    		phoneInfo.remove(phone);
				    	}
					}
		    	}
		    	if(phoneInfo.size() > 0){
		    		updatePhoneNum(phoneInfo,contactId);
		    	}
	    	}
			else{
				savePhoneNum(phoneInfo);
			}
	        
	    }
		else{
			
			ContentResolver resolver = getApplication().getContentResolver();
			// No id is stored, so all raw contacts carrying the fixed name are collected by their
			// _ID.
			Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, 
					ContactsContract.Data.DISPLAY_NAME + " = ?", new String[]{"移联网信"}, null);
			ArrayList<String> contactsIds = new ArrayList<String>();
			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					String _id = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts._ID)); //获取数据位置； 
					contactsIds.add(_id);
				}
			}
			if(contactsIds.size() > 0){
				
				// splitArrayToList yields one "?" per id, bound positionally to contactsIds.
				Cursor cursorPhones = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER }, 
						ContactsContract.Data.RAW_CONTACT_ID + " in (" + splitArrayToList(contactsIds) + ")", contactsIds.toArray(new String[contactsIds.size()]), null);
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<String> rawContactIds = new ArrayList<String>();
				
				if(cursorPhones != null && cursorPhones.getCount() > 0){
					while (cursorPhones.moveToNext()) {
						String rawContactId = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)); //获取数据位置； 
						String id = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.Data._ID)); //获取数据位置； 
						String phone = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); //获取数据位置； 
						// Numbers absent from the server list mark their raw contact for deletion.
						// Matching numbers take that raw contact out of contactsIds.
						if(phone != null && !phone.equals("移联网信")){
							if(phoneInfo.indexOf(phone) == -1){
								ids.add(id);
								rawContactIds.add(rawContactId);
							}else{
								contactsIds.remove(rawContactId);
							}
						}
						
			    	}
				}
			    	
				ContentResolver dresolver = getApplication().getContentResolver();
				if(rawContactIds.size() > 0){	//多余
					
					// The "?" placeholders are bound to rawContactIds, and the name is written
					// into the clause as a quoted literal rather than bound.
					String strWhere = ContactsContract.RawContacts._ID + " in ("  + splitArrayToList(rawContactIds) + ")  and " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ='" + "移联网信" + "' ";
					
					dresolver.delete(ContactsContract.RawContacts.CONTENT_URI, strWhere, rawContactIds.toArray(new String[rawContactIds.size()]));
					
				}else{
					// No stale numbers were found, so every raw contact with the fixed name is
					// deleted before the fresh one is created.
					String strWhere = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ? ";
					dresolver.delete(ContactsContract.RawContacts.CONTENT_URI, strWhere, new String[]{ "移联网信" });
				}
				
			}
			// phoneInfo is not changed in this branch, so the new contact gets every number from
			// the server.
			savePhoneNum(phoneInfo);
	    }
	}
	/**
	 * Inserts one phone data row per number onto the existing raw contact in a single batch. The
	 * id is stored again only if the batch succeeds.
	 */
	public void updatePhoneNum(ArrayList<String> phoneInfo, String contactId){
		if (phoneInfo.size() > 0) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
	
			for (int i = 0; i < phoneInfo.size(); i++) {
				// Picks the phone type by prefix: a number starting with "0311" is saved as
				// TYPE_HOME, and any other as TYPE_MOBILE.
				if(!phoneInfo.get(i).toString().startsWith("0311")){
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneInfo.get(i))
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
				}else{
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneInfo.get(i))
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
				}

			}
			// Failures are only printed and not rethrown, so onSuccess still records "updateDay"
			// and the numbers are not retried until another day.
			try {
				getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("contactId", contactId + "");
				editor.commit();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing for an empty list. Otherwise it creates a raw contact and fills in its name and
	 * numbers.
	 */
	public void savePhoneNum(ArrayList<String> phoneInfo){
		
		if (phoneInfo.size() > 0) {
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	
			int firstRowNo = ops.size();
	
			// 联系人写入系统里
			ContentValues values = new ContentValues();
			// Inserted directly, outside the batch, so its id is known before the data rows are
			// built. If the later batch fails, this raw contact remains without name or numbers,
			// and its id is not stored.
			Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
			if (rawContactUri != null) {
				long rawContactId = ContentUris.parseId(rawContactUri);
	
				// The given name is set here, and the provider derives the display name that
				// CheckPhoneNum later searches for.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID,
								rawContactId)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								"移联网信").build());
	
				for (int i = 0; i < phoneInfo.size(); i++) {
					if(!phoneInfo.get(i).toString().startsWith("0311")){
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneInfo.get(i))
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
					}else{
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneInfo.get(i))
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
					}
	
				}
	
				try {
	
					
					getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					SharedPreferences.Editor editor = preference.edit();
					// Storing the new id sends later syncs down the update path in CheckPhoneNum.
					editor.putString("contactId", rawContactId + "");
					editor.commit();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
	
			}
		}
	}
	
	
	/**
	 * Builds a placeholder list for an SQL "in (...)" clause. Three items give "?,?,?". An empty
	 * list would make deleteCharAt(-1) throw, so callers pass only non-empty lists.
	 */
	private String splitArrayToList(ArrayList<String> info) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < info.size(); i++){
			sb.append('?').append(',');
		}
        return sb.deleteCharAt(sb.length()-1).toString();
    }
}
