/*
 * Turns an order-details object into the flat string map of fields for a pay_service request of
 * type unifiedorder, then into an xUtils RequestParams body, while splitLabel pulls the retmsg
 * text out of a response string. toMapParams fills the static param field afresh on each call and
 * returns it, and the caller passes that map to getRequestParams. Optional fields that are blank
 * become empty strings, and several fields are fixed here rather than taken from the details.
 */
package com.belterio.ylwx.lshop.bankpay;

import com.belterio.ylwx.lshop.bankpay.entity.XTBankOrderDetails;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XTBank {

    /**
     * Sent as the partner field by toMapParams; it is a separate field from Constants.partner, so
     * changing one does not change the other.
     */
    public static String partner = "YOUR_PARTNER_ID";

    /**
     * Replaced with a new HashMap on each toMapParams call and then returned, so a map handed out
     * earlier is not altered by a later call.
     */
    private static Map<String, String> param;

    /**
     * Builds 27 entries keyed by the request field names; each field read from the details falls
     * back to an empty string when StringUtil.isNotBlank rejects the getter's value.
     */
    public static Map<String, String> toMapParams(XTBankOrderDetails mXtBankOrderDetails) {
        param = new HashMap<String, String>();
        try {
            // Most values are encoded as ISO-8859-1 and then decoded as UTF-8, which keeps ASCII
            // unchanged. The texts that may hold Chinese (deliveryaddr, body, subject and
            // trade_details) are encoded as UTF-8, so they come through unchanged.
            param.put("deliveryaddr", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getDeliveryaddr()) ? mXtBankOrderDetails
                            .getDeliveryaddr().getBytes("UTF-8")
                            : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("body", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getBody()) ? mXtBankOrderDetails.getBody()
                            .getBytes(("UTF-8")) : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("trade_mode", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getTrade_mode()) ? mXtBankOrderDetails
                            .getTrade_mode().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            // The client IP is always the loopback address, whatever the details hold.
            param.put("spbill_create_ip","127.0.0.1");
            param.put("subject", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getSubject()) ? mXtBankOrderDetails.getSubject()
                            .getBytes(("UTF-8")) : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("cust_memberno", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getCust_memberno()) ? mXtBankOrderDetails
                            .getCust_memberno().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("notify_url", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getNotify_url()) ? mXtBankOrderDetails
                            .getNotify_url().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("devno", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getDevno()) ? mXtBankOrderDetails.getDevno()
                            .getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            // fee_type is always "1", whatever the details hold.
            param.put("fee_type", "1");
            param.put("time_start", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getTime_start()) ? mXtBankOrderDetails
                            .getTime_start().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("out_trade_no", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getOut_trade_no()) ? mXtBankOrderDetails
                            .getOut_trade_no().toString().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            // service_version, like service and pay_type below, is a fixed ASCII literal, so the
            // charset round trip leaves it exactly as written.
            param.put("service_version", new String(
                            ("1.1").getBytes("ISO-8859-1"), "UTF-8"));
            param.put("return_url", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getReturn_url()) ? mXtBankOrderDetails
                            .getReturn_url().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("phoneno", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getPhoneno()) ? mXtBankOrderDetails.getPhoneno()
                            .getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            // The partner value comes from the static field above, not from the order details.
            param.put("partner", new String(partner.getBytes("ISO-8859-1"),
                    "UTF-8"));
            param.put("total_fee", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getTotal_fee()) ? mXtBankOrderDetails.getTotal_fee()
                            .getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("product_fee", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getProduct_fee()) ? mXtBankOrderDetails
                            .getProduct_fee().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("transport_fee", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getTransport_fee()) ? mXtBankOrderDetails.getTransport_fee()
                            .getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("show_url", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getShow_url()) ? mXtBankOrderDetails
                            .getShow_url().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("trans_channel", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getTrans_channel()) ? mXtBankOrderDetails
                            .getTrans_channel().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("time_expire", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getTime_expire()) ? mXtBankOrderDetails
                            .getTime_expire().getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("batch_num", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getBatch_num()) ? mXtBankOrderDetails.getBatch_num()
                            .getBytes("ISO-8859-1") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("trade_details", new String(
                    StringUtil.isNotBlank(mXtBankOrderDetails.getTrade_details()) ? mXtBankOrderDetails
                            .getTrade_details().getBytes("UTF-8") : "".getBytes("ISO-8859-1"), "UTF-8"));
            param.put("service", new String(("pay_service").getBytes(
                    "ISO-8859-1"), "UTF-8"));
            // input_charset and subpartner are always sent as empty strings.
            param.put("input_charset", new String((("")).getBytes(
                    "ISO-8859-1"), "UTF-8"));
            param.put("subpartner", new String((("")).getBytes(
                    "ISO-8859-1"), "UTF-8"));
            param.put("pay_type", new String(("unifiedorder").getBytes(
                    "ISO-8859-1"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 and ISO-8859-1 are charsets every Java platform must support, so this branch
            // is not reached in practice; if it were, the map would be returned holding only the
            // entries put before the failure.
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Returns the text of a single retmsg element, or an empty string when either tag is absent.
     * For example, "<r><retmsg>OK</retmsg></r>" splits at <retmsg> into "<r>" and
     * "OK</retmsg></r>", and splitting the second part at </retmsg> gives "OK". Only the first
     * element is read, and since the tags hold no regex metacharacters, split matches them
     * literally.
     */
    public static String splitLabel(String info){
        String text = "";
        if(info.contains("<retmsg>") && info.contains("</retmsg>")){
            text = info.split("<retmsg>")[1].split("</retmsg>")[0];
        }
        return text;
    }

    /**
     * Copies each map entry into a name/value list and adds the whole list to the body in one
     * call. Entries follow the map's key iteration order, which for the HashMap from toMapParams
     * is not fixed. Any exception, including the one from a null map, is printed, and the
     * RequestParams is returned without a body.
     */
    public static RequestParams getRequestParams(Map<String, String> params) {
        RequestParams mRequestParams = new RequestParams();
        try {
            Set<String> set = params.keySet();
            Iterator<String> it = set.iterator();
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            while (it.hasNext()) {
                String key = it.next();
                BasicNameValuePair bnvp = new BasicNameValuePair(key,
                        params.get(key));
                list.add(bnvp);
            }
            mRequestParams.addBodyParameter(list);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRequestParams;
    }
}
