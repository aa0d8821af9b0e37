/*
 * Fetches the download/update URLs from the server and hands them back through a Handler.
 * getUrlHttp wraps the caller's remark2 value in a request built by constructHeadUpdate and posts
 * it with the shared AsyncHttpClient. On success, "versionRspMsg" is parsed into a single-record
 * or an array response, depending on the shape of "visionRecord". getData then copies each usable
 * updateurl into a Bundle and into the "uxUrlPreference" preferences, and posts message 16. The
 * static fields mHandler and sp are set in onSuccess before getData and editorUrl read them, so
 * that order must be kept.
 */
package com.mirolio.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirolio.pay.common.Common;
import com.mirolio.pay.dncryp.AESEDncryption;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网络获取下载地址
 */
public class ClientHttpRequest {

	/**
	 * One client shared by every call, so headers added to it stay on it for all later requests.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Set only in onSuccess, just before getData runs, and read by getData to deliver the result.
	 */
	static Handler mHandler;
	
	/**
	 * Replaced by each getData run; the failure path sends whatever this last held, which is null
	 * if getData has never run.
	 */
	static Bundle bundle;

	/**
	 * Public entry point; starts the attempt counter at 0.
	 */
	public static void getUrlHttp(Context context, String Parameter,
			Handler handler) {
		getUrlHttp(context, Parameter, handler, 0);
	}

	/**
	 * retries counts the failed attempts so far, and each failure calls this again with retries +
	 * 1.
	 */
	private static void getUrlHttp(final Context context, final String Parameter,
			final Handler handler, final int retries) {
		JSONObject jsonObject = new JSONObject();
		StringEntity entity = null;
		// Any exception while building the body is only printed; entity then stays null and the
		// post below is still made.
		try {
			jsonObject.put("remark2", Parameter);
			JSONObject msg = constructHeadUpdate(jsonObject);
			entity = new StringEntity(msg.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url;
		//正式路径
		if (Common.IsTestInLan) {
			url = context.getString(MResource.getIdByName(context, "string", "pay_front_url"))
					+ URLEnum.VERSIONUPDATE.getServiceName();
		} else {
			//测试路径
			url = context.getString(MResource.getIdByName(context, "string", "pay_front_test_url"))
					+ URLEnum.VERSIONUPDATE.getServiceName();
		}

		// addHeader works on the static client, so this header is added again on every call and
		// every retry.
		client.addHeader("Accept", "application/json");
		client.post(context, url, entity, "application/json;charset=utf-8",
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						System.out.println("------------onStart");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						System.out.println("------------onFailure");
						// 失败时最多重试4次
						if (retries < 4) {
							getUrlHttp(context, Parameter, handler, retries + 1);
							Log.e("tester", "____++++++____onFailure");
						}else{
							if (handler != null) {
								// what 16 is the same code that getData uses for success, so the
								// receiver must tell the two apart by the bundle's contents.
								handler.sendMessage(handler.obtainMessage(
										16,bundle));
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						System.out.println("------------onFinish");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("+++++" + response.toString());
						try {
							GetUrlRsqVo gurv = null;
							GetUrlArrayRsqVo guarv = null;
							// getJSONObject throws JSONException when "versionRspMsg" or "msgrsp"
							// is missing; the catch below only prints it, so no handler message is
							// sent in that case.
							JSONObject responseMsg = new JSONObject(response
									.toString())
									.getJSONObject("versionRspMsg");
							String jsonStr = responseMsg.toString();
							JSONObject msgrsp = responseMsg
									.getJSONObject("msgrsp");

							// The runtime type of "visionRecord" picks the Gson target: an object
							// gives GetUrlRsqVo, an array gives GetUrlArrayRsqVo. If the key is
							// absent, both stay null and getData still commits and notifies with
							// an empty bundle.
							if (msgrsp.has("visionRecord")) {
								Object list = msgrsp.get("visionRecord");
								if (list instanceof JSONObject) {
									ResponseVo<GetUrlRsqVo> rb = (ResponseVo<GetUrlRsqVo>) JsonAnalysisUtil
											.parseJson(
													jsonStr,
													new TypeToken<ResponseVo<GetUrlRsqVo>>() {
													}.getType());
									gurv = rb.getMsgrsp();

								} else if (list instanceof JSONArray) {
									ResponseVo<GetUrlArrayRsqVo> rb = (ResponseVo<GetUrlArrayRsqVo>) JsonAnalysisUtil
											.parseJson(
													jsonStr,
													new TypeToken<ResponseVo<GetUrlArrayRsqVo>>() {
													}.getType());
									guarv = rb.getMsgrsp();

								}
							}
							// These statics must be assigned before getData, because getData reads
							// mHandler and editorUrl reads sp.
							mHandler = handler;
							// Mode 0 is Context.MODE_PRIVATE.
							sp = context.getSharedPreferences(
									"uxUrlPreference", 0);
							SharedPreferences.Editor editor = sp.edit();
							getData(gurv, guarv, editor);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * At most one argument is non-null when called from onSuccess, and the single record is
	 * checked first. Only retcode "0000" is used. A record whose remark2 is 8 or 10 to 15 and
	 * whose updateurl is non-empty is stored trimmed under "url_" plus remark2; any other remark2
	 * is ignored. The bundle is always rebuilt, then committed and sent.
	 */
	protected static void getData(GetUrlRsqVo urlVo, GetUrlArrayRsqVo urlArrayVo,
			SharedPreferences.Editor editor) {
		
		bundle = new Bundle();
		if (urlVo != null) {
			if (urlVo.getRetcode().equals("0000")) {
				GetUrlInfoRsqVo info = urlVo.getVisionRecord();
				if (info != null) {
					// Example: remark2 "12" with updateurl " abc " skips the 8, 10 and 11 branches
					// and stores "abc" under url_12 in both the bundle and the editor.
					if (info.getRemark2() != null
							&& !"".equals(info.getRemark2())
							&& info.getRemark2().equals("8")) {
						if (info.getUpdateurl() != null
								&& !"".equals(info.getUpdateurl())) {
							String url_8 = info.getUpdateurl().toString().trim();
							bundle.putString("url_8", url_8);

							editorUrl(editor, "url_8", url_8);
						}
					} else if (info.getRemark2() != null
							&& !"".equals(info.getRemark2())
							&& info.getRemark2().equals("10")) {
						if (info.getUpdateurl() != null
								&& !"".equals(info.getUpdateurl())) {
							String url = info.getUpdateurl().toString().trim();
							bundle.putString("url_10", url);

							editorUrl(editor, "url_10", url);
						}
					} else if (info.getRemark2() != null
							&& !"".equals(info.getRemark2())
							&& info.getRemark2().equals("11")) {
						if (info.getUpdateurl() != null
								&& !"".equals(info.getUpdateurl())) {
							String url = info.getUpdateurl().toString().trim();
							bundle.putString("url_11", url);

							editorUrl(editor, "url_11", url);
						}
					} else if (info.getRemark2() != null
							&& !"".equals(info.getRemark2())
							&& info.getRemark2().equals("12")) {
						if (info.getUpdateurl() != null
								&& !"".equals(info.getUpdateurl())) {
							String url = info.getUpdateurl().toString().trim();
							bundle.putString("url_12", url);

							editorUrl(editor, "url_12", url);
						}
					} else if (info.getRemark2() != null
							&& !"".equals(info.getRemark2())
							&& info.getRemark2().equals("13")) {
						if (info.getUpdateurl() != null
								&& !"".equals(info.getUpdateurl())) {
							String url = info.getUpdateurl().toString().trim();
							bundle.putString("url_13", url);

							editorUrl(editor, "url_13", url);
						}
					} else if (info.getRemark2() != null
							&& !"".equals(info.getRemark2())
							&& info.getRemark2().equals("14")) {
						if (info.getUpdateurl() != null
								&& !"".equals(info.getUpdateurl())) {
							String url = info.getUpdateurl().toString().trim();
							bundle.putString("url_14", url);

							editorUrl(editor, "url_14", url);
						}
					} else if (info.getRemark2() != null
							&& !"".equals(info.getRemark2())
							&& info.getRemark2().equals("15")) {
						if (info.getUpdateurl() != null
								&& !"".equals(info.getUpdateurl())) {
							String url = info.getUpdateurl().toString().trim();
							bundle.putString("url_15", url);

							editorUrl(editor, "url_15", url);
						}
					}
				}

			}
		} else if (urlArrayVo != null) {
			if (urlArrayVo.getRetcode().equals("0000")) {
				List<GetUrlInfoRsqVo> infoList = urlArrayVo.getVisionRecord();
				if (infoList != null && infoList.size() > 0) {
					// Records are handled independently. If two records share a remark2, the later
					// one overwrites the earlier in both the bundle and the editor.
					for (int i = 0; i < infoList.size(); i++) {
						GetUrlInfoRsqVo info = infoList.get(i);
						if (info.getRemark2() != null
								&& !"".equals(info.getRemark2())
								&& info.getRemark2().equals("8")) {

							if (info.getUpdateurl() != null
									&& !"".equals(info.getUpdateurl())) {
								String url_8 = info.getUpdateurl().toString()
										.trim();
								bundle.putString("url_8", url_8);

								editorUrl(editor, "url_8", url_8);
							}

						} else if (info.getRemark2() != null
								&& !"".equals(info.getRemark2())
								&& info.getRemark2().equals("10")) {
							if (info.getUpdateurl() != null
									&& !"".equals(info.getUpdateurl())) {
								String url = info.getUpdateurl().toString().trim();
								bundle.putString("url_10", url);

								editorUrl(editor, "url_10", url);
							}

						} else if (info.getRemark2() != null
								&& !"".equals(info.getRemark2())
								&& info.getRemark2().equals("11")) {
							if (info.getUpdateurl() != null
									&& !"".equals(info.getUpdateurl())) {
								String url = info.getUpdateurl().toString().trim();
								bundle.putString("url_11", url);

								editorUrl(editor, "url_11", url);
							}

						} else if (info.getRemark2() != null
								&& !"".equals(info.getRemark2())
								&& info.getRemark2().equals("12")) {
							if (info.getUpdateurl() != null
									&& !"".equals(info.getUpdateurl())) {
								String url = info.getUpdateurl().toString().trim();
								bundle.putString("url_12", url);

								editorUrl(editor, "url_12", url);
							}

						} else if (info.getRemark2() != null
								&& !"".equals(info.getRemark2())
								&& info.getRemark2().equals("13")) {
							if (info.getUpdateurl() != null
									&& !"".equals(info.getUpdateurl())) {
								String url = info.getUpdateurl().toString().trim();
								bundle.putString("url_13", url);

								editorUrl(editor, "url_13", url);
							}

						} else if (info.getRemark2() != null
								&& !"".equals(info.getRemark2())
								&& info.getRemark2().equals("14")) {
							if (info.getUpdateurl() != null
									&& !"".equals(info.getUpdateurl())) {
								String url = info.getUpdateurl().toString().trim();
								bundle.putString("url_14", url);

								editorUrl(editor, "url_14", url);
							}

						} else if (info.getRemark2() != null
								&& !"".equals(info.getRemark2())
								&& info.getRemark2().equals("15")) {
							if (info.getUpdateurl() != null
									&& !"".equals(info.getUpdateurl())) {
								String url = info.getUpdateurl().toString().trim();
								bundle.putString("url_15", url);

								editorUrl(editor, "url_15", url);
							}
						}

					}
				}
			}
		}
		// Writes every pending put. Keys not filled this round are absent from the bundle, so the
		// log lines below print null for them.
		editor.commit();
		Log.i("info", "======url_8=======" + bundle.getString("url_8"));
		Log.i("info", "======url_10=======" + bundle.getString("url_10"));
		Log.i("info", "======url_11=======" + bundle.getString("url_11"));
		Log.i("info", "======url_12=======" + bundle.getString("url_12"));
		Log.i("info", "======url_13=======" + bundle.getString("url_13"));
		Log.i("info", "======url_14=======" + bundle.getString("url_14"));
		Log.i("info", "======url_15=======" + bundle.getString("url_15"));
		// mHandler holds the handler passed to getUrlHttp, which may be null, in which case the
		// result is only stored.
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(
					16,bundle));
		}
	}

	/**
	 * Assigned in onSuccess; editorUrl dereferences it, so it must be set before editorUrl runs.
	 */
	static SharedPreferences sp;

	private static void editorUrl(SharedPreferences.Editor editor, String url_num, String url) {
		// Checks whether any of the seven URL keys already exists in storage, not just the key
		// being written.
		if (!sp.contains("url_8") && !sp.contains("url_10")
				&& !sp.contains("url_11") && !sp.contains("url_12")
				&& !sp.contains("url_13") && !sp.contains("url_14")
				&& !sp.contains("url_15")) {
			// Nothing stored yet: the put stays pending until the commit at the end of getData.
			editor.putString(url_num, url);
		} else {
			// Some key exists: the remove is committed at once, along with any puts already
			// pending on this editor, and the new value is committed later by getData. Either
			// branch leaves url as the final stored value.
			editor.remove(url_num);
			editor.commit();
			editor.putString(url_num, url);
		}
	}

	/**
	 * 版本监测
	 */
	private static JSONObject constructHeadUpdate(JSONObject messageRequestMap)
			throws Exception {
		// Builds { baseName: { "msghead": {...}, "msgreq": messageRequestMap } }.
		JSONObject msgHeadMap = new JSONObject();
		JSONObject messageMap = new JSONObject();
		JSONObject retMap = new JSONObject();

		String trandateTime = Utils.GetNowDateTime();// 交易时间
		String reqsn = Utils.getReqsn(); // 报文流水

		msgHeadMap.put("version", "V1.1");
		msgHeadMap.put("tranchannel", "008");
		msgHeadMap.put("trandatetime", trandateTime);
		// Only reqsn is encrypted, using AESEDncryption; the other header fields are sent as they
		// are.
		msgHeadMap.put("reqsn", new AESEDncryption().encrypt(reqsn));
		msgHeadMap.put("authcode", InfoUtil.getAuthcode());
		msgHeadMap
				.put("servicename", URLEnum.VERSIONUPDATE.getServiceName());
		msgHeadMap.put("devno", InfoUtil.getDeviceId());

		messageMap.put("msghead", msgHeadMap);
		messageMap.put("msgreq", messageRequestMap);

		// The outer key comes from the same URLEnum entry whose service name is put in the header
		// and appended to the URL.
		retMap.put(URLEnum.VERSIONUPDATE.getBaseName(), messageMap);
		return retMap;
	}
}
