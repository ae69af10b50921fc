/*
 * Builds the signed pieces of the WeChat and Alipay pay steps: random nonces, timestamps, MD5 and
 * SHA-1 signatures over name=value lists, and the PayReq handed to the WeChat API. genPackage and
 * sendPayReq read their keys from Keys, so it must be filled before they run.
 */
package com.solvito.tiku.util;

import com.solvito.alipay.Keys;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** The signing steps of the pay partners' protocols. */
public class UiUtil {

	public enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/** WeChat's answer to a prepay request. */
	public static class GetPrepayIdResult {
		/**
		 * Stays ERR_OTHER until parseFrom runs.
		 */
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
		public String prepayId;
		public int errCode;
		public String errMsg;

		public void parseFrom(String content) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("prepayid")) {
					prepayId = json.getString("prepayid");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					// The opt calls give 0 and an empty string when WeChat's answer lacks the
					// field.
					errCode = json.optInt("errcode");
					errMsg = json.optString("errmsg");
					localRetCode = LocalRetCode.ERR_JSON;
				}
			} catch (JSONException e) {
				// Text that is not a JSON object lands here; errCode and errMsg keep their earlier
				// values.
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	/** The sign type that ends a signed Alipay order. */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	public static String getTraceId() {
		return "trace_" + genNonceStr();
	}

	/** 32 random hex digits. */
	public static String genNonceStr() {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		return hex(random);
	}

	/** Seconds since 1970. */
	public static long genTimeStamp() {
		// Integer division drops the rest: 1500 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/** The params as an encoded query, then sign=, the MD5 (upper case) of them and the partner key. */
	public static String genPackage(List<NameValuePair> params) throws Exception {
		StringBuilder encoded = new StringBuilder();
		for (NameValuePair param : params) {
			// Each value is URL-encoded and followed by &, so the signature is appended as the
			// last pair.
			encoded.append(param.getName()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
		}
		// The MD5 covers the raw, unencoded values in list order: params [(a, "x y")] sign "a=x
		// y&key=" plus the key, and the result is a=x+y&sign= followed by the digest.
		String sign = digest("MD5", join(params) + "&key=" + Keys.PARTNER_KEY).toUpperCase();
		return encoded + "sign=" + sign;
	}

	/** The SHA-1 of the params joined as name=value&... */
	public static String genSign(List<NameValuePair> params) throws Exception {
		return digest("SHA-1", join(params));
	}

	/** Hands a prepay to WeChat, signed with the app key. */
	public static void sendPayReq(GetPrepayIdResult result, IWXAPI api) {
		PayReq req = new PayReq();
		req.appId = Keys.APP_ID;
		req.partnerId = Keys.PARTNER_ID;
		req.prepayId = result.prepayId;
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());
		req.packageValue = "Sign=WXPay";
		// The names are added in alphabetical order; join keeps list order, so this order is what
		// gets signed.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("appkey", Keys.APP_KEY));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		try {
			req.sign = genSign(signParams);
		} catch (Exception e) {
			// If signing fails nothing is sent and the caller gets no sign of it.
			return;
		}
		api.sendReq(req);
	}

	private static String join(List<NameValuePair> params) {
		StringBuilder joined = new StringBuilder();
		for (NameValuePair param : params) {
			if (joined.length() > 0) {
				joined.append('&');
			}
			// No encoding here; an empty list joins to an empty string.
			joined.append(param.getName()).append('=').append(param.getValue());
		}
		return joined.toString();
	}

	private static String digest(String algorithm, String text) throws Exception {
		return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8")));
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// %02x takes a byte as unsigned, so -1 becomes ff and 10 becomes 0a; each byte gives
			// exactly two digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
