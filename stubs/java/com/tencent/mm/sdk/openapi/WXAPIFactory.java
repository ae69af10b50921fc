/*
 * Stand-in for the old WeChat SDK's factory (not served here). No WeChat app is installed unless
 * a test's own call to installForTest says so; an installed one keeps the last request it was
 * sent, and nothing is ever paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static int sInstalledApi;
	private static PayReq sLastRequest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return sInstalledApi > 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				return sInstalledApi;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (sInstalledApi == 0) {
					return false;
				}
				sLastRequest = req;
				return true;
			}
		};
	}

	/** For tests alone: a WeChat app of that pay API level is installed (0: none). */
	public static void installForTest(int supportApi) {
		sInstalledApi = supportApi;
		sLastRequest = null;
	}

	public static PayReq getLastRequest() {
		return sLastRequest;
	}
}
