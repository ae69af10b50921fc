/* Stand-in for the old WeChat SDK's API (not served here); WXAPIFactory makes the one in use. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The pay API level of the WeChat app installed, 0 when there is none. */
	int getWXAppSupportAPI();

	/** Hands the request to WeChat; false when WeChat is not installed. */
	boolean sendReq(PayReq req);
}
