/*
 * Checks an asynchronous payment notification before it is acted on. verify() needs two checks to
 * pass. When a notify_id is present, the remote query must answer with a first line of exactly
 * "true". The sign sent in the parameters must also match one recomputed through EpayCore and
 * EpayMD5 with the shared EpayConfig key.
 */
package com.belterio.ylwx.lshop.encryption;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 类名：EpayNotify
 * 功能：校验支付异步通知
 */
public class EpayNotify
{

	// 消息验证地址
	private static final String CHECK_QUERY_URL = "http://10.0.47.49:8080/epaygate/notifyIdQuery.htm";

	/**
	 * 验证通知消息是否合法
	 * @param params 通知返回来的参数数组
	 * @return 验证结果
	 */
	public static boolean verify(Map<String, String> params)
	{
		// 判断responsetTxt是否为true，isSign是否为true
		String responsetTxt = "true";        
		// If notify_id is missing or empty, the remote query is skipped and responsetTxt stays
		// "true", so the signature alone decides the result.
		String notify_id = params.get("notify_id"); // 通知校验ID
        if (notify_id != null && !"".equals(notify_id)) {
        	responsetTxt = notifyIdQuery(params.get("partner"), notify_id);
        }
		
		// 获取返回参数中的签名串
		String sign = "";
		// If sign is absent it becomes an empty string, so the signature check always gets a
		// non-null value.
		if (params.get("sign") != null) {
			sign = params.get("sign");
		}
		// 验证签名
		boolean isSign = getSignVeryfy(params, sign);

		if (isSign && responsetTxt.equals("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * 根据反馈回来的信息，生成签名结果
	 * @param Params 通知返回来的参数数组
	 * @param sign 比对的签名结果
	 * @return 生成的签名结果
	 */
	private static boolean getSignVeryfy(Map<String, String> Params, String sign) {
		//过滤空值、sign与sign_type参数
		Map<String, String> sParaNew = EpayCore.paraFilter(Params);
        //获取待签名字符串
        String preSignStr = EpayCore.createLinkString(sParaNew);
        //获得签名验证结果
        boolean isSign = false;
        if( EpayConfig.sign_type.equals("MD5") ) {
        	isSign = EpayMD5.validateSign(preSignStr, sign, EpayConfig.key, EpayConfig.input_charset);
        }
        return isSign;
	}

	/**
	 * 向远程服务器查询通知校验ID
	 * @param notifyId 通知校验ID
	 * @return 服务器返回的第一行，ID为空时为"true"，请求失败时为"false"
	 */
	public static String notifyIdQuery(String custNo, String notifyId) {
		
		// 通知校验ID为空，返回验证成功
		if (notifyId == null || "".equals(notifyId)) {
			return "true";
		}
		
		// The result stays "false" if opening the connection or reading fails. An empty body also
		// fails, because readLine() then returns null and toString() throws. So the result is
		// never null.
		String responseTxt = "false";
		String notifyUrl = CHECK_QUERY_URL + "?partner=" + custNo + "&notify_id=" + notifyId;
		try {
			URL url = new URL(notifyUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			BufferedReader in = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream()));
			responseTxt = in.readLine().toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseTxt;
				    
	}
}
