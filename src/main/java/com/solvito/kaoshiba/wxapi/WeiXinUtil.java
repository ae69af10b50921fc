package com.solvito.kaoshiba.wxapi;

import android.util.Log;

import com.solvito.tiku.util.HttpUtil;

import java.io.IOException;

/** HTTP calls of the WeChat pay steps; each answers null when the call fails. */
public class WeiXinUtil {

	private static final String TAG = "WeiXinUtil";

	public static byte[] httpGet(String url) {
		try {
			return HttpUtil.request(url, null, null);
		} catch (IOException e) {
			Log.e(TAG, "httpGet " + url + " failed", e);
			return null;
		}
	}

	/** Posts entity, a JSON text. */
	public static byte[] httpPost(String url, String entity) {
		try {
			return HttpUtil.request(url, entity, "application/json; charset=UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "httpPost " + url + " failed", e);
			return null;
		}
	}
}
