/*
 * Drives the course pay screen under Robolectric, opening it with the money, post and
 * isFaPiaoVisible extras the course screen sends, and checks amounts, the invoice row, choosing
 * Alipay or WeChat, paying and cancelling the order. The post extra is an order JSON from order,
 * carrying a generated RSA key pair whose public half the Alipay test uses to verify the signature
 * the screen puts on the order. The invoice row round-trips through a real InvoiceActivity whose
 * result is handed back by hand. WeChat presence and payment outcomes are steered through the test
 * hooks of WXAPIFactory and PayTask, which the setup resets to no WeChat and unpaid.
 */
package com.solvito.kaoshiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.InvoiceActivity;
import com.solvito.newer.tiku.test_activity.SecurePayResultActivity;
import com.solvito.tiku.live.vod.SecureLivePayChoiceActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** The pay screen, started as the course screen starts it. */
public class PayTest extends AppTestCase {

	/**
	 * Handed to WXAPIFactory.installForTest so choosing WeChat gets past the not-installed check;
	 * the setup installs 0, which gives that toast.
	 */
	private static final int WECHAT_WITH_PAY = 570425345;
	/**
	 * Shared across tests so the 1024-bit key is generated once.
	 */
	private static KeyPair keys;

	private SecureLivePayChoiceActivity pay;

	/** The order JSON of the extra "post", with a real RSA key of the Alipay partner. */
	private static String order(int msgCode, String orderNo, String wxPartnerId) throws Exception {
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		// Only WxPartnerId varies between orders; the string "null" there leads the WeChat test to
		// expect the not-supported toast.
		JSONObject partner = new JSONObject().put("WxPartnerId", wxPartnerId).put("PartnerId", "2088000000000001")
				.put("Seller", "seller@example.com").put("AppId", AppServer.WX_APP_ID).put("AppSecret", "secret")
				.put("AppKey", "key").put("PartnerKey", "partnerkey")
				.put("PrivateKey", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP))
				.put("PublicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		// MsgCode 1 is an accepted order; 0 closes the screen with an error toast, as
		// orderWithOtherMsgCodeFinishes checks.
		return new JSONObject().put("MsgCode", msgCode).put("OrderNo", orderNo).put("OrderName", "直播课")
				.put("ExpireDesc", "一年").put("ExpireDate", "2027-12-31").put("NotifyAsync", "http://localhost:8089/notify")
				.put("PayPartnerInfo", partner).toString();
	}

	private SecureLivePayChoiceActivity open(String post, boolean invoiceVisible) {
		// money is text; the screen shows it unchanged as ￥ 99.5 and adds the invoice fee to it.
		Intent intent = new Intent().putExtra("money", "99.5").putExtra("post", post).putExtra("isFaPiaoVisible", invoiceVisible);
		pay = Robolectric.buildActivity(SecureLivePayChoiceActivity.class, intent).setup().get();
		return pay;
	}

	private SecureLivePayChoiceActivity open() throws Exception {
		return open(order(1, "N1001", AppServer.WX_PARTNER_ID), true);
	}

	private String text(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Compares the resource the drawable was created from, so selection is checked by which of
		// the pre and nor images shows.
		return shadowOf(((ImageView) pay.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the invoice row's screen, then saves a company invoice there or switches it off. */
	private void invoiceRoundTrip(boolean save) {
		// The invoice row appears only after the server answers, so it is clicked only once
		// visible.
		waitFor(() -> pay.findViewById(R.id.fapiao).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.invoice).performClick();
		Intent started = shadowOf(pay).getNextStartedActivityForResult().intent;
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, started).setup().get();
		// The click flips whatever state the pay screen passed: on for a first trip, off after a
		// saved invoice, which is why the no-save branch leaves with no invoice.
		invoice.findViewById(R.id.switchbutton).performClick();
		if (save) {
			invoice.findViewById(R.id.invoice_title2).performClick();
			((TextView) invoice.findViewById(R.id.company)).setText("某某公司");
			((TextView) invoice.findViewById(R.id.addr_edit_text)).setText("北京朝阳路1号");
			((TextView) invoice.findViewById(R.id.name_edit_text)).setText("张三");
			((TextView) invoice.findViewById(R.id.phone_edit_text)).setText("13800000000");
			invoice.getbtn_right().performClick();
			waitFor(invoice::isFinishing);
		} else {
			// Back with the switch off returns RESULT_OK with no invoice, without a dialog.
			invoice.onBackPressed();
		}
		// Delivers the invoice screen's result to the pay screen as the system would.
		shadowOf(pay).receiveResult(started, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
	}

	@Test
	public void openShowsMoneyAndInvoiceRowAsServerAllows() throws Exception {
		open(order(1, "N1001", AppServer.WX_PARTNER_ID), false);
		assertEquals("￥ 99.5", text(R.id.kecheng_money));
		assertEquals("￥ 99.5", text(R.id.tv_money));
		assertEquals(R.drawable.secure_pay_select_pre, image(R.id.secure_pay_select_zhifubao));
		// A condition already true still idles the main looper once, so any posted server answer
		// is handled before the row is checked.
		waitFor(() -> true);
		// isFaPiaoVisible false keeps the row hidden; reopening with true below shows it.
		assertEquals(View.GONE, pay.findViewById(R.id.fapiao).getVisibility());
		open();
		waitFor(() -> pay.findViewById(R.id.fapiao).getVisibility() == View.VISIBLE);
	}

	@Test
	public void orderWithOtherMsgCodeFinishes() throws Exception {
		open(order(0, "N1001", AppServer.WX_PARTNER_ID), true);
		assertTrue(pay.isFinishing());
		assertEquals("未知错误发生，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invoiceRowAddsFeeTitleAndTotalOrRemovesThem() throws Exception {
		open();
		invoiceRoundTrip(true);
		assertEquals("￥20.00", text(R.id.invoice_money));
		assertEquals("(某某公司)", text(R.id.invoice_title));
		// 99.5 plus the 20.00 fee gives 119.50, shown with two decimals, while without the fee the
		// amount keeps its own text 99.5.
		assertEquals("￥ 119.50", text(R.id.tv_money));
		invoiceRoundTrip(false);
		assertEquals("不开发票", text(R.id.invoice_money));
		assertEquals("", text(R.id.invoice_title));
		assertEquals("￥ 99.5", text(R.id.tv_money));
	}

	@Test
	public void choosingWeChatNeedsPartnerAndApp() throws Exception {
		open();
		pay.findViewById(R.id.ll_weixin).performClick();
		assertEquals("您的手机不支持微信支付,检查是否安装微信", ShadowToast.getTextOfLatestToast());
		WXAPIFactory.installForTest(WECHAT_WITH_PAY);
		// With WeChat present but a "null" partner the screen gives a different refusal.
		open(order(1, "N1001", "null"), true);
		pay.findViewById(R.id.ll_weixin).performClick();
		assertEquals("暂时不支持微信支付", ShadowToast.getTextOfLatestToast());
		open();
		pay.findViewById(R.id.ll_zhifubao).performClick();
		assertEquals(R.drawable.secure_pay_select_pre, image(R.id.secure_pay_select_zhifubao));
		pay.findViewById(R.id.ll_weixin).performClick();
		assertEquals(R.drawable.secure_pay_select_pre, image(R.id.secure_pay_select_weixin));
		assertEquals(R.drawable.secure_pay_select_nor, image(R.id.secure_pay_select_zhifubao));
	}

	@Test
	public void alipaySignsOrderAndFollowsPayResult() throws Exception {
		open();
		pay.findViewById(R.id.pay_submit).performClick();
		// PayTask starts unpaid from the setup, so the first submit fails and the screen stays
		// open.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		String orderInfo = PayTask.getLastOrderInfo();
		assertTrue(orderInfo.contains("out_trade_no=\"N1001\"") && orderInfo.contains("total_fee=\"99.5\""));
		// The order string ends with &sign="...": the seven characters of that marker are skipped,
		// the URL-encoded signature runs to the next quote, and it covers everything before the
		// marker.
		int signAt = orderInfo.indexOf("&sign=\"");
		String sign = URLDecoder.decode(orderInfo.substring(signAt + 7, orderInfo.indexOf('"', signAt + 7)), "UTF-8");
		Signature verifier = Signature.getInstance("SHA1withRSA");
		// Verifies with SHA1withRSA against the public half of the key the order carried, proving
		// the screen signed with its private half.
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keys.getPublic().getEncoded())));
		verifier.update(orderInfo.substring(0, signAt).getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
		// With this status the second submit succeeds and the screen finishes with RESULT_OK.
		PayTask.setResultStatusForTest("9000");
		pay.findViewById(R.id.pay_submit).performClick();
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}

	@Test
	public void weChatSendsServerSignedPrepay() throws Exception {
		WXAPIFactory.installForTest(WECHAT_WITH_PAY);
		open();
		pay.findViewById(R.id.pay_submit).performClick();
		waitFor(() -> WXAPIFactory.getLastRequest() != null);
		PayReq req = WXAPIFactory.getLastRequest();
		assertEquals(AppServer.WX_PARTNER_ID, req.partnerId);
		assertEquals("Sign=WXPay", req.packageValue);
		// Rebuilds the string the server signed, its key=value pairs in alphabetical key order
		// including the app key; its SHA-1 in lowercase hex must equal req.sign.
		String signed = "appid=" + req.appId + "&appkey=" + AppServer.WX_APP_KEY + "&noncestr=" + req.nonceStr
				+ "&package=Sign=WXPay&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.getBytes("UTF-8"))) {
			sha1.append(String.format("%02x", b));
		}
		assertEquals(sha1.toString(), req.sign);
		// The screen leaves an intent for the result screen in ExamApplication.intent, carrying
		// the order name.
		assertEquals(SecurePayResultActivity.class.getName(), ExamApplication.intent.getComponent().getClassName());
		assertEquals("直播课", ExamApplication.intent.getStringExtra("ordername"));
	}

	@Test
	public void submitWithInvoiceTellsServer() throws Exception {
		open();
		invoiceRoundTrip(true);
		pay.findViewById(R.id.pay_submit).performClick();
		// The invoice flag reaches the server in the background; needsInvoice reports what the
		// server received for order N1001.
		waitFor(() -> server.needsInvoice("N1001"));
	}

	@Test
	public void cancelAsksThenCancelsOrderOnce() throws Exception {
		open();
		pay.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否取消订单？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		// The negative button only closes the dialog and leaves the order alone.
		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(dialog.isShowing());
		pay.findViewById(R.id.btn_back).performClick();
		dialog.findViewById(R.id.btn_positive).performClick();
		waitFor(pay::isFinishing);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// The same order number is then cancelled again; the server refuses a second cancel, so
		// the screen stays open with a failure toast.
		open();
		pay.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("订单取消失败"));
		assertFalse(pay.isFinishing());
	}
}
