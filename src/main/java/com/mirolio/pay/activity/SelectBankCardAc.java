/*
 * Lists the user's saved bank cards, lets them pick one, then fetches a password-encryption key
 * from the server and opens a payment-password dialog. The extras bundle picks which shared card
 * list to show and is passed on to every screen started here, gaining keyId, keystr and
 * payPassword along the way. Picking a card is tracked in a map from account number to a checked
 * flag, and the item-click handler allows at most one true entry. The Next button shows a progress
 * dialog and posts the key request; the response handler closes it, and on success opens the
 * dialog, which calls back into submitOrder or forgetPwd.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirolio.pay.adapter.SelectBankCardListAdapter;
import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.UXUNMSGEncrypt;
import com.mirolio.pay.entity.BankCardEntity;
import com.mirolio.pay.http.AsyncHttpClient;
import com.mirolio.pay.http.AsyncHttpUtils;
import com.mirolio.pay.http.GetHeadMsg;
import com.mirolio.pay.http.JsonHttpResponseHandler;
import com.mirolio.pay.util.DialogUtils;
import com.mirolio.pay.util.DownLoadDialog;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.MyListView;
import com.mirolio.pay.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择银行卡
 *
 */
public class SelectBankCardAc extends Activity {
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private TextView mHintTv;
	private MyListView mListLv;
	private RelativeLayout mAddRl;
	private Button mNextBtn;
	private Bundle mBundle;
	/**
	 * This refers to the same list object held in Common, so changes made elsewhere to that list
	 * show up here.
	 */
	private ArrayList<BankCardEntity> mList;
	private SelectBankCardListAdapter mAdapter;
	/**
	 * Selection state per account number; every entry starts false in setData and is handed to the
	 * adapter.
	 */
	private HashMap<String, Boolean> mAMap;
	/**
	 * Kept in a field so onPause can cancel a request that is still running.
	 */
	private AsyncHttpClient client_getPasswordKey; // 获取密码控件加密因子请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout",
				"pay_activity_select_bank_card"));
		Utils.addActivity(this);
		mBundle = new Bundle();
		// The extras must be present, since mBundle is read below without a null check and is
		// later passed on to other screens.
		mBundle = getIntent().getExtras();

		// A missing mFromFlag reads as false, so the oSSList list is used.
		if (mBundle.getBoolean("mFromFlag")) {
			mList = Common.list;
		} else {
			mList = Common.oSSList;
		}
		setViews();
		setLinstener();
	}

	private void setViews() {
		mBackLl = (LinearLayout) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_goback_lay"));
		mTitleTv = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_self_title_name_tx"));
		mTitleTv.setText("选择银行卡");
		mListLv = (MyListView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "select_bankcard_list__lv"));
		mAddRl = (RelativeLayout) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_sel_bank_rl0"));
		mHintTv = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "no_bank_card_hint_tv"));
		mNextBtn = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "pay_sel_bank_btn"));
		setData();
	}

	private void setData() {
		mAMap = new HashMap<String, Boolean>();
		// With a null or empty list the hint stays visible and no adapter is set.
		if (mList != null && mList.size() > 0) {
			mHintTv.setVisibility(View.GONE);
			for (int i = 0; i < mList.size(); i++) {
				// Cards that share an account number collapse into one map entry.
				mAMap.put(mList.get(i).getAccountno(), false);
			}
			mAdapter = new SelectBankCardListAdapter(getApplicationContext(),
					mList, mAMap);
			mListLv.setAdapter(mAdapter);
		}
	}

	private void setLinstener() {
		// 返回
		mBackLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 添加银行卡
		mAddRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastClick()) {
					Intent intent = new Intent(SelectBankCardAc.this,
							AddTheBankCardAc.class);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});
		// 下一步
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastClick()) {
					DownLoadDialog.showMyProgressDialog(SelectBankCardAc.this,
							"示例钱包");
					GetPasswordKeyReqMsg(getApplicationContext());
				}
			}
		});
		// 选择银行卡
		mListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectBankCardListAdapter.ViewHolder viewHolder = (SelectBankCardListAdapter.ViewHolder) view
						.getTag();
				// Every checked row is cleared; if the tapped row was one of them, mFlag turns
				// false and it stays cleared. For example, with row 0 checked, tapping row 2
				// clears 0 and checks 2, while tapping row 0 again only clears it.
				boolean mFlag = true;
				for (int i = 0; i < mList.size(); i++) {
					if (mAMap.get(mList.get(i).getAccountno())) {
						if (mAMap.get(mList.get(i).getAccountno())
								&& i == position) {
							mFlag = false;
						}
						mAdapter.getSubjectItemMap().put(
								mList.get(i).getAccountno(), false);
					}
				}
				if (mFlag) {
					// 刷新
					viewHolder.mRb.toggle();
					mAdapter.getSubjectItemMap().put(
							mList.get(position).getAccountno(),
							viewHolder.mRb.isChecked());
				}
				// Redraw so rows cleared in the loop also appear unchecked.
				updateListView();
			}
		});

	}

	private void updateListView() {
		mAdapter.notifyDataSetChanged();
	}

	private void GetPasswordKeyReqMsg(Context context) {
		// The request body is built from mBundle, so values put into it earlier are what gets
		// sent.
		JSONObject SignRealNameReqMsgStr = GetHeadMsg.GetPasswordKeyReqMsg(
				"getPasswordKeyReqMsg", mBundle, context);
		String msgStr = SignRealNameReqMsgStr.toString();
		try {
			client_getPasswordKey = AsyncHttpUtils.getHttpClient();
			// Sets a 20000 timeout and one retry with 10000 before the post is made.
			client_getPasswordKey.setTimeout(20000);
			client_getPasswordKey.setMaxRetriesAndTimeout(1, 10000);
			AsyncHttpUtils.post(context, msgStr, GPKhttpHandle,
					Common.GETPASSWORDKEYSTR);
		} catch (Exception e) {
			// Errors are only printed here, so no message is shown for them.
			e.printStackTrace();
		}
	}

	/**
	 * Response handler for the key request; each outcome closes the progress dialog opened by the
	 * Next button.
	 */
	JsonHttpResponseHandler GPKhttpHandle = new JsonHttpResponseHandler() {
		public void onStart() {
			super.onStart();
			Log.i("info", "onStart");
		}

		;

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("onfailure====解析获取密码控件加密因子返回报文" + errorResponse,
					throwable.toString());
			Utils.ErrorClossDialog(SelectBankCardAc.this,
					"连接超时,请检查您的网络。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		;

		// Failures delivered with a plain string body show the same error and dismiss the
		// progress dialog.
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Utils.ErrorClossDialog(SelectBankCardAc.this,
					"连接超时,请检查您的网络。请查看订单详情!");
			DownLoadDialog.dismissProgressDialog();
		}

		;

		public void onFinish() {
			super.onFinish();
		}

		;

		// The reply is decrypted to a JSON string that must contain getPasswordKeyRspMsg.msgrsp
		// with retcode and retshow.
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			DownLoadDialog.dismissProgressDialog();
			String encryptStr = UXUNMSGEncrypt.getInstance().decrypt(response);

			Log.i("获取密码控件加密因子返回报文:encryptStr", encryptStr.toString());
			String retcode = "";
			String retshow = "";
			try {
				JSONObject msg = new JSONObject(encryptStr);
				// 获取返回参数
				JSONObject rspmsg = msg
						.getJSONObject("getPasswordKeyRspMsg");
				JSONObject msgrsp = rspmsg.getJSONObject("msgrsp");
				retcode = msgrsp.getString("retcode");
				retshow = msgrsp.getString("retshow");
				// Only retcode "0000" counts as success; the id and keystr are stored in mBundle
				// so later screens receive them.
				if ("0000".equals(retcode)) {
					String id = msgrsp.getString("id");
					String keystr = msgrsp.getString("keystr");
					mBundle.putString("keyId", id);
					mBundle.putString("keystr", keystr);
					String str = "￥" + mBundle.getString("totalFee");
					String[] ops = { str };
					createDialog(ops);
				} else {
					// Any other code shows the server's retshow text as a toast.
					Utils.ToastCenter(getApplicationContext(), retshow);
				}
			} catch (JSONException e) {
				// Malformed JSON is only printed, and the user sees no message.
				e.printStackTrace();
			}

		}
	};

	private void createDialog(String[] ops) {
		// The id and value arrays are matched by position: the single value goes into
		// dialog_money_tv.
		String DialogXmlname = "pay_dialog_input_pwd_settle_accounts";
		String[] DialogBtnIds = { "dialog_btn_ok", "dialog_btn_cancel",
				"dialog_btn_close", "dialog_forget_tv" };
		String[] values = ops;
		String[] tvids = { "dialog_money_tv", "dialog_pwd_tv" };
		String classname = SelectBankCardAc.class.getName();
		// The callbacks are named here as strings, so renaming submitOrder or forgetPwd, or
		// changing their parameters, breaks this link.
		String[] methodName = { "submitOrder", "forgetPwd" };
		DialogUtils.promptDialog(SelectBankCardAc.this, DialogXmlname,
				DialogBtnIds, mBundle, tvids, values, classname, methodName);
	}

	public void submitOrder(String str, String pwdText, Dialog dlg) {
		// Stores the entered password in mBundle under payPassword, then closes the dialog.
		mBundle.putString("payPassword", pwdText);

		dlg.dismiss();
	}

	public void forgetPwd(Dialog dlg) {

		// Opens the password-recovery flow with the current bundle, then closes the dialog.
		Intent intent = new Intent(SelectBankCardAc.this,
				FindPwdCheckBankCardAc.class);
		intent.putExtras(mBundle);
		startActivity(intent);

		dlg.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the key request whenever the screen pauses, so a reply can arrive only while it
		// is in front.
		if (null != client_getPasswordKey) {
			System.out
					.println("========================client_getPasswordKey退出成功！");
			client_getPasswordKey.cancelAllRequests(true);
		}
	}
}
