package com.solvito.alipay;

/** The pay partners' keys of the order being paid; the pay screen fills them from the order. */
public class Keys {

	// WeChat
	public static String APP_ID;
	public static String APP_SECRET;
	public static String APP_KEY;
	public static String PARTNER_ID;
	public static String PARTNER_KEY;

	// Alipay
	public static String DEFAULT_PARTNER;
	public static String DEFAULT_SELLER;
	/** PKCS#8 RSA private key, base64 */
	public static String PRIVATE;
	public static String PUBLIC;
}
