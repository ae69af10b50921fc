/*
 * Lets the user pay for a live course order by Alipay or WeChat, with an optional invoice that
 * adds a fee to the amount charged. onCreate reads the order JSON from the "post" extra, the
 * course price from "money", and whether invoices may be offered; execute() takes the order number
 * and WeChat partner id from that JSON, and a worker thread asks the server whether to show the
 * invoice row. Tapping a payment row sets currentPayIndex, and the submit button starts the
 * matching pay flow on a worker thread, whose results come back through mHandler or runOnUiThread.
 * Both back routes open a dialog that cancels the order on the server, and payment credentials are
 * copied into static Keys fields that the signing and WeChat code read.
 */
package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solvito.alipay.Keys;
import com.solvito.alipay.Result;
import com.solvito.alipay.SignUtils;
import com.solvito.kaoshiba.R;
import com.solvito.kaoshiba.wxapi.WeiXinUtil;
import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorRelativeLayout;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.test_activity.InvoiceActivity;
import com.solvito.newer.tiku.test_activity.SecurePayResultActivity;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.UiUtil;
import com.solvito.tiku.util.UiUtil.GetPrepayIdResult;
import com.solvito.tiku.util.UiUtil.LocalRetCode;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureLivePayChoiceActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private static final String TAG = "PAY_Choice";
	private ColorImageView secure_pay_select_weixin;
	private ColorImageView secure_pay_select_zhifubao;
	private RelativeLayout invoice;
	private LinearLayout faPiaoLayout;
	/**
	 * Set from the "isFaPiaoVisible" intent extra; the invoice row appears only when this is true
	 * and the server switch isFapiaoShow is non-zero.
	 */
	private boolean isFapiaoVisible = false;
	/**
	 * Server invoice switch written by IsNeedInvoiceRunnable on a worker thread; it is 0 when
	 * MsgCode is not 1 or the request fails.
	 */
	private int isFapiaoShow = 0;
	/**
	 * True after InvoiceActivity returns RESULT_OK with an invoice chosen; it decides whether the
	 * fee is added to mTotalMoney and whether OrderNoRunnable runs on submit.
	 */
	private boolean isHasFapiao = false;

	private TextView mInvoiceTitleTV;
	private TextView mKechengMoney;
	private ColorTextView mFapiaoMoney;
	private ColorRelativeLayout llZhifubao;
	private ColorRelativeLayout llWeixin;
	private Button mBtnPaySubmit;
	private TextView mTvSubjectMoney;
	private MySharedPreferences mMySharedPreferences;
	private int mInvoiceTitle = 0; // 发票抬头 0：个人 1：公司
	/**
	 * Read back from preferences after InvoiceActivity returns, defaulting to 1 when nothing is
	 * stored.
	 */
	private int mInvoiceType = 1;
	private String mAddress;
	private String mReceiceName;
	private String mPhoneNumber;
	private String mCompany;
	private MyDialog mMyDialog;
	private CancelDialog mCancelDialog;
	/**
	 * Amount charged, in yuan: the "money" price, plus InvoicePrice when an invoice is chosen.
	 * Alipay receives it as a decimal string, while genProductArgs converts it to fen.
	 */
	private double mTotalMoney;
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the raw Alipay result string, and
	 * SUCCESS_ORDER starts the WeChat access-token and prepay chain.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SUCCESS_ORDER = 3;
	/**
	 * 0 selects WeChat and 1 selects Alipay. initView picks the default, and only the pay_submit
	 * branch of onClick reads it.
	 */
	private int currentPayIndex = 0;
	private IWXAPI api;
	protected String orderNo;
	protected String time;
	protected String duration;
	protected String ordername;
	protected String notifyurl;
	/**
	 * Raw order JSON from the "post" extra. It is parsed again by every pay attempt, so the Keys
	 * values always come from this same order.
	 */
	protected String post;
	/**
	 * Cleared by execute() when the order carries no WeChat partner id; while false, tapping the
	 * WeChat row only shows a toast.
	 */
	private boolean supportWeiXin = true;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * results sent from the Alipay worker are handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				mMyDialog.dismiss();
				// Result splits the string returned by PayTask.pay into fields, including
				// resultStatus.
				Result result = new Result((String) msg.obj);
				String resultStatus = result.resultStatus;

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					MyToast.show(SecureLivePayChoiceActivity.this, "支付成功", 0);

					overridePendingTransition(R.anim.animation_right_in,
							R.anim.animation);

					// RESULT_OK tells the activity that started this one that payment went
					// through. It is set only on status 9000.
					setResult(RESULT_OK);
					finish();

				} else if (TextUtils.equals(resultStatus, "8000")) {
					MyToast.show(SecureLivePayChoiceActivity.this, "支付结果确认中",
							0);

				} else {
					MyToast.show(SecureLivePayChoiceActivity.this, "支付失败", 0);
					MobclickAgent.onEvent(SecureLivePayChoiceActivity.this,
							"V2_5_BuyFAIL");
					MobclickAgent.onEvent(SecureLivePayChoiceActivity.this,
							"V2_5_BuyFAIL_BAO");

				}
				break;
			}

			case SUCCESS_ORDER: {

				new GetAccessTokenTask().execute();

				break;
			}
			default:
				break;

			}

		};
	};
	/**
	 * These three are filled by genProductArgs and reused in the same call to build the signature
	 * parameters.
	 */
	private String nonceStr;
	private long timeStamp;
	private String packageValue;
	private String resultInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_securepay_choice);
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		// Registers with whatever app id Keys holds at this moment; payWeixin later overwrites
		// Keys.APP_ID from the order JSON.
		api = WXAPIFactory.createWXAPI(this, Keys.APP_ID);
		api.registerApp(Keys.APP_ID);
		// Keeps a static reference to this activity in the application class so other components
		// can reach it.
		ExamApplication.payChoiceActivity = this;
		mCancelDialog = new CancelDialog(this);
		if (getIntent().hasExtra("isFaPiaoVisible"))
			isFapiaoVisible = getIntent().getBooleanExtra("isFaPiaoVisible",
					false);

		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this);
		// Order matters: views must be bound before initView sets text and listeners, and
		// execute() may finish the activity if the order JSON is bad.
		findViewById();
		initView();
		execute();

		// The server check runs only when the caller allowed invoices, so faPiaoLayout otherwise
		// stays hidden.
		if (isFapiaoVisible)
			Utils.executeTask(new IsNeedInvoiceRunnable());
		// Expects "money" to be a decimal string such as "98.00"; the starting total is the bare
		// course price.
		mTotalMoney = Double.parseDouble(getIntent().getStringExtra("money"));

	}

	/**
	 * Invoice fee in yuan. It defaults to 20 and is replaced by the server's InvoicePrice. For
	 * example, with "98.00" and an invoice the total becomes 118.00.
	 */
	private int InvoicePrice=20;
	// 判断是否需要显示发票选项
	class IsNeedInvoiceRunnable implements Runnable {

		@Override
		public void run() {
			final String url = getInvoiceSwitchURL();
			HttpDownload httpDownload;
			try {
				httpDownload = new HttpDownload(url);
				final String content = httpDownload.getContent();

				JSONObject jobj = new JSONObject(content);
				InvoicePrice=jobj.getInt("InvoicePrice");
				if (jobj.getInt("MsgCode") != 1) {
					isFapiaoShow = 0;
				} else {
					isFapiaoShow = jobj.getInt("IsNeedInvoice");

					// The visibility change is posted to the UI thread because this runnable runs
					// off it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isFapiaoVisible && isFapiaoShow != 0) {
								faPiaoLayout.setVisibility(View.VISIBLE);
							}
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				isFapiaoShow = 0;
			}

		}

		private String getInvoiceSwitchURL() {
			return getString(R.string.url_resource_invoice_switch);
		}

	}

	/**
	 * Validates the order JSON passed in "post". When MsgCode is not 1 the activity closes at
	 * once; when parsing throws, onBackPressed opens the cancel dialog instead of closing.
	 */
	private void execute() {
		try {
			post = getIntent().getStringExtra("post");
			JSONObject jobj = new JSONObject(post);
			if (jobj.getInt("MsgCode") != 1) {

				MyToast.show(this, "未知错误发生，请稍后重试", 0);
				this.finish();
				this.overridePendingTransition(R.anim.animation,
						R.anim.animation_right_out);
			} else {

				// Stored in the static Keys so that later WeChat calls see the same partner id.
				Keys.PARTNER_ID = jobj.getJSONObject("PayPartnerInfo")
						.getString("WxPartnerId");
				orderNo = jobj.getString("OrderNo");

				// A JSON null read through getString arrives as the text "null", so both forms
				// mean WeChat pay is not offered for this order.
				if (Keys.PARTNER_ID == null || Keys.PARTNER_ID.equals("null")) {
					supportWeiXin = false;

				}
			}

		} catch (Exception e) {
			MyToast.show(this, "未知错误发生，请稍后重试", 0);
			onBackPressed();
			e.printStackTrace();
		}
	}

	private void findViewById() {
		invoice = (RelativeLayout) findViewById(R.id.invoice);
		// Opens InvoiceActivity with the current choice; onActivityResult does not check request
		// code 273, so any RESULT_OK reply updates the invoice state.
		invoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecureLivePayChoiceActivity.this,
						InvoiceActivity.class);
				intent.putExtra("isHasInvoice", isHasFapiao);
				startActivityForResult(intent, 273);
			}
		});
		faPiaoLayout = (LinearLayout) findViewById(R.id.fapiao);

		mKechengMoney = (TextView) findViewById(R.id.kecheng_money);
		mFapiaoMoney = (ColorTextView) findViewById(R.id.invoice_money);
		mInvoiceTitleTV = (TextView) findViewById(R.id.invoice_title);

		llZhifubao = (ColorRelativeLayout) findViewById(R.id.ll_zhifubao);
		llWeixin = (ColorRelativeLayout) findViewById(R.id.ll_weixin);
		mBtnPaySubmit = (Button) findViewById(R.id.pay_submit);
		mTvSubjectMoney = (TextView) findViewById(R.id.tv_money);

		secure_pay_select_zhifubao = (ColorImageView) findViewById(R.id.secure_pay_select_zhifubao);
		
		secure_pay_select_weixin = (ColorImageView) findViewById(R.id.secure_pay_select_weixin);

		setTitle("安全支付");
	}

	private void initView() {
		mKechengMoney.setText("￥ " + getIntent().getStringExtra("money"));

		llZhifubao.setOnClickListener(this);
		mBtnPaySubmit.setOnClickListener(this);
		llWeixin.setOnClickListener(this);
		// 课程的总价钱
		mTvSubjectMoney.setText("￥ " + getIntent().getStringExtra("money"));

		// WeChat is preselected when the installed app reports at least this supported API level;
		// otherwise Alipay is preselected and currentPayIndex becomes 1.
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			secure_pay_select_weixin.setImageRes(R.attr.new_secure_pay_select_pre);
			secure_pay_select_zhifubao.setImageRes(R.attr.new_secure_pay_select_nor);
		} else {
			secure_pay_select_weixin.setImageRes(R.attr.new_secure_pay_select_nor);
			secure_pay_select_zhifubao.setImageRes(R.attr.new_secure_pay_select_pre);
			currentPayIndex = 1;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of InvoiceActivity keeps the previous invoice
		// choice and total.
		if (resultCode == RESULT_OK) {
			isHasFapiao = data.getBooleanExtra("isHasInvoice", false);
			if (isHasFapiao) {

				// The invoice details come from shared preferences rather than from the returned
				// intent; only the yes/no flag comes from the intent.
				mInvoiceTitle = mMySharedPreferences.getIntValue(
						"invoiceTitle", 0);
				mInvoiceType = mMySharedPreferences
						.getIntValue("invoiceType", 1);
				mAddress = mMySharedPreferences.getValue("invoiceAddress", "");
				mReceiceName = mMySharedPreferences.getValue("invoiceName", "");
				mPhoneNumber = mMySharedPreferences.getValue("invoicePhone", "");
				mCompany = mMySharedPreferences.getValue("invoiceCompany", "");
				DecimalFormat df = new DecimalFormat("0.00");
				mFapiaoMoney.setText("￥" + df.format(InvoicePrice));
				mFapiaoMoney.setColorResource(R.attr.new_wenzi_buy);
				// A title of 0 means a personal invoice; any other value shows the stored company
				// name in brackets.
				if (mInvoiceTitle == 0) {
					mInvoiceTitleTV.setText("(个人)");
				} else {
					mInvoiceTitleTV.setText("(" + mCompany + ")");
				}
				// The total is rebuilt from the original "money" extra each time, so choosing an
				// invoice twice does not add the fee twice: 98.00 + 20 shows "￥ 118.00".
				double courseMoney = Double.parseDouble(getIntent()
						.getStringExtra("money"));
				courseMoney += InvoicePrice;
				mTotalMoney = courseMoney;
				mTvSubjectMoney.setText("￥ " + df.format(courseMoney));
			} else {
				mFapiaoMoney.setText("不开发票");
				mInvoiceTitleTV.setText("");
				mTvSubjectMoney.setText("￥ "
						+ getIntent().getStringExtra("money"));
				mTotalMoney = Double.parseDouble(getIntent().getStringExtra(
						"money"));
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zhifubao:
			
			secure_pay_select_weixin.setImageRes(R.attr.new_secure_pay_select_nor);
			secure_pay_select_zhifubao.setImageRes(R.attr.new_secure_pay_select_pre);
			currentPayIndex = 1;
			break;
		case R.id.ll_weixin:
			// Selecting WeChat needs both a partner id in the order and a recent enough WeChat
			// app; otherwise a toast explains why and the selection stays as it was.
			boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
			if (!supportWeiXin) {
				MyToast.show(getApplicationContext(), "暂时不支持微信支付", 0);

			} else if (isPaySupported) {
				secure_pay_select_weixin.setImageRes(R.attr.new_secure_pay_select_pre);
				secure_pay_select_zhifubao.setImageRes(R.attr.new_secure_pay_select_nor);
				currentPayIndex = 0;
			} else {
				MyToast.show(getApplicationContext(), "您的手机不支持微信支付,检查是否安装微信",
						0);
			}

			break;
		case R.id.pay_submit:
			// The invoice request runs alongside the payment and nothing waits for it.
			if (isHasFapiao)// 有发票时 把发票信息传给后台 无发票时 不用
				Utils.executeTask(new OrderNoRunnable());
			MobclickAgent.onEvent(this, "V2_5_BuyZhiFu");
			if (currentPayIndex == 1) {
				MobclickAgent.onEvent(this, "V2_5_BuyZhiFu_BAO");
				payZhifubao();

			} else {
				MobclickAgent.onEvent(this, "V2_5_BuyZhiFu_WX");
				payWeixin();
			}
			break;

		}

	}

	/**
	 * On a worker thread, re-reads the order and copies the WeChat credentials into Keys, then
	 * asks the server for a signed WeChat order. When MsgCode is 1 and PayPartnerInfoNew is
	 * present, it sends a PayReq to the WeChat app; the payment outcome is not handled in this
	 * method.
	 */
	private void payWeixin() {

		MyToast.show(this, "支付中，请稍后", 1000);

		Utils.executeTask(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jobj = new JSONObject(post);
					orderNo = jobj.getString("OrderNo");
					ordername = jobj.getString("OrderName");
					time = jobj.getString("ExpireDesc");
					duration = jobj.getString("ExpireDate");
					notifyurl = jobj.getString("NotifyAsync");
					Keys.APP_ID = jobj.getJSONObject("PayPartnerInfo")
							.getString("AppId");
					Keys.APP_SECRET = jobj.getJSONObject("PayPartnerInfo")
							.getString("AppSecret");
					Keys.PARTNER_ID = jobj.getJSONObject("PayPartnerInfo")
							.getString("WxPartnerId");
					Keys.APP_KEY = jobj.getJSONObject("PayPartnerInfo")
							.getString("AppKey");
					Keys.PARTNER_KEY = jobj.getJSONObject("PayPartnerInfo")
							.getString("PartnerKey");

					// Same "null" rule as execute(): without a partner id, a toast on the UI
					// thread reports that WeChat pay is not supported.
					if (Keys.PARTNER_ID != null
							&& !Keys.PARTNER_ID.equals("null")) {
						Intent intent = new Intent(
								SecureLivePayChoiceActivity.this,
								SecurePayResultActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("ordername", ordername);
						intent.putExtra("time", time);
						intent.putExtra("duration", duration);
						// The result-screen intent (type 3 plus order name and expiry) is kept in
						// a static field rather than started here.
						ExamApplication.intent = intent;

						final String urlWeiXin = getStringWeixin(
								jobj.opt("OrderNo"),
								jobj.optString("NotifyAsync"));
						Log.d("PAY_GET", "urlWeiXin :: " + urlWeiXin);
						HttpDownload httpDownload = new HttpDownload(urlWeiXin);
						String conString = httpDownload.getContent();
						Log.d("PAY_GET", "conString :: " + conString);
						JSONObject jobjWeixin = new JSONObject(conString);

						// optInt yields 0 when MsgCode is missing, so such a reply is treated like
						// any non-success and nothing is sent.
						int MsgCode = jobjWeixin.optInt("MsgCode");

						if (MsgCode == 1) {
							JSONObject PayNewObj = jobjWeixin.optJSONObject("PayPartnerInfoNew");
							if(PayNewObj != null){
								PayReq req = new PayReq();
								// Every PayReq field passes through Utils.getUTF8XMLString before
								// it is sent.
								req.appId = Utils.getUTF8XMLString(PayNewObj.optString("AppId"));
								req.partnerId = Utils.getUTF8XMLString(PayNewObj.optString("WxPartnerId"));
								req.prepayId = Utils.getUTF8XMLString(PayNewObj.optString("PrePayId"));
								req.nonceStr =  Utils.getUTF8XMLString(PayNewObj.optString("NonceStr"));
								req.timeStamp = Utils.getUTF8XMLString(PayNewObj.optString("Timestamp"));
								req.packageValue =  Utils.getUTF8XMLString(PayNewObj.optString("Package"));
								req.sign = Utils.getUTF8XMLString(PayNewObj.optString("Sign"));
								api.sendReq(req);
							}else {
								Log.d("PAY_GET", "返回错误");
							}
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MyToast.show(SecureLivePayChoiceActivity.this,
										"暂时不支持微信支付", 0);
								mMyDialog.dismiss();
							}
						});

					}

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MyToast.show(SecureLivePayChoiceActivity.this,
									"支付失败", 0);
							mMyDialog.dismiss();
						}
					});

					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Fills the url_wxoderSing format string with the order number and the async notify URL, in
	 * that order.
	 */
	protected String getStringWeixin(Object orderNo, String NotifyAsync) {

		return String.format(getString(R.string.url_wxoderSing),
				orderNo, NotifyAsync);
	}

	/**
	 * Shows the progress dialog, then on a worker thread copies the Alipay partner, seller and key
	 * pair into Keys and builds and signs the order string. PayTask.pay blocks that worker until
	 * Alipay returns, and the result goes to mHandler, which dismisses the dialog.
	 */
	protected void payZhifubao() {

		mMyDialog.setTextTip("支付中，请稍后");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jobj = new JSONObject(post);
					String outNo = jobj.getString("OrderNo");
					Keys.DEFAULT_PARTNER = jobj.getJSONObject("PayPartnerInfo")
							.getString("PartnerId");
					Keys.DEFAULT_SELLER = jobj.getJSONObject("PayPartnerInfo")
							.getString("Seller");
					Keys.PRIVATE = jobj.getJSONObject("PayPartnerInfo")
							.getString("PrivateKey");
					Keys.PUBLIC = jobj.getJSONObject("PayPartnerInfo")
							.getString("PublicKey");

					ordername = jobj.getString("OrderName");
					notifyurl = jobj.getString("NotifyAsync");
					time = jobj.getString("ExpireDesc");
					duration = jobj.getString("ExpireDate");
					// mTotalMoney + "" uses Double.toString, so 118.0 is sent as "118.0" rather
					// than "118.00".
					String info = getNewOrderInfo(outNo, ordername, notifyurl,
							mTotalMoney + "");
					// The signature covers the unsigned order string; it is then URL-encoded and
					// appended with the sign type, so info must not change after signing.
					String sign = SignUtils.sign(info, Keys.PRIVATE);
					sign = URLEncoder.encode(sign);
					info += "&sign=\"" + sign + "\"&" + UiUtil.getSignType();

					// 构造PayTask 对象
					PayTask alipay = new PayTask(
							SecureLivePayChoiceActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(info);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MyToast.show(SecureLivePayChoiceActivity.this,
									"支付失败", 0);
							mMyDialog.dismiss();
						}
					});

					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Builds the JSON body for the WeChat genprepay request: a URL-style package of order
	 * parameters plus an app_signature over six fields. It returns null if any step throws.
	 */
	private String genProductArgs() {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", Keys.APP_ID);
			String traceId = UiUtil.getTraceId();
			json.put("traceid", traceId);
			nonceStr = UiUtil.genNonceStr();
			json.put("noncestr", nonceStr);

			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("bank_type", "WX"));
			String name = ("(" + getString(R.string.app_name) + ")" + ordername)
					.replaceAll(" ", "");
			// 商品描述最多取32个字符
			if (name.length() > 32) {
				name = name.substring(0, 32);
			}
			packageParams.add(new BasicNameValuePair("body", name));
			packageParams.add(new BasicNameValuePair("fee_type", "1"));
			packageParams.add(new BasicNameValuePair("input_charset", "UTF-8"));
			packageParams.add(new BasicNameValuePair("notify_url", notifyurl
					+ "?PayType=200"));
			packageParams.add(new BasicNameValuePair("out_trade_no", orderNo));
			packageParams.add(new BasicNameValuePair("partner", Keys.PARTNER_ID));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					"196.168.1.1"));
			// 金额以分为单位
			String price = (int) (mTotalMoney * 100.0) + "";
			packageParams.add(new BasicNameValuePair("total_fee", price));
			// packageValue must exist before signParams is built, because the signature covers it
			// along with the nonce, timestamp and trace id.
			packageValue = UiUtil.genPackage(packageParams);
			json.put("package", packageValue);
			timeStamp = UiUtil.genTimeStamp();
			json.put("timestamp", String.valueOf(timeStamp));

			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", Keys.APP_ID));
			signParams.add(new BasicNameValuePair("appkey", Keys.APP_KEY));
			signParams.add(new BasicNameValuePair("noncestr", nonceStr));
			signParams.add(new BasicNameValuePair("package", packageValue));
			signParams.add(new BasicNameValuePair("timestamp", String
					.valueOf(timeStamp)));
			signParams.add(new BasicNameValuePair("traceid", traceId));
			json.put("app_signature", UiUtil.genSign(signParams));
			json.put("sign_method", "sha1");
		} catch (Exception e) {
			Log.e(TAG, "genProductArgs fail, ex = " + e.getMessage());
			return null;
		}
		return json.toString();
	}

	/**
	 * Builds Alipay's key="value" pairs joined by &. An empty order name is replaced with a
	 * default, and the notify URL gets PayType=100 and is URL-encoded so its own ? and = stay
	 * inside the quotes.
	 */
	protected String getNewOrderInfo(String outNo, String orderName,
			String notifyUrl, String price) {
		if ("".equals(orderName)) {
			orderName = "万题库";
		}

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("partner=\"");
		sBuilder.append(Keys.DEFAULT_PARTNER).append("\"&out_trade_no=\"");
		sBuilder.append(outNo).append("\"&subject=\"");
		sBuilder.append("(" + getString(R.string.app_name) + ")" + orderName).append("\"&body=\"");
		sBuilder.append("(" + getString(R.string.app_name) + "  Android手机客户端)" + orderName).append("\"&total_fee=\"");
		sBuilder.append(price).append("\"&notify_url=\"");
		sBuilder.append(URLEncoder.encode(notifyUrl + "?PayType=100")).append("\"&service=\"mobile.securitypay.pay\"");
		sBuilder.append("&_input_charset=\"UTF-8\"");
		sBuilder.append("&payment_type=\"1\"&seller_id=\"");
		sBuilder.append(Keys.DEFAULT_SELLER + "\"");
		sBuilder.append("&it_b_pay=\"1m\"");
		return sBuilder.toString();
	}

	@Override
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		mCancelDialog.show();
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		mCancelDialog.show();
	}

	/**
	 * Full-screen, title-less dialog that asks whether to cancel the order and ignores taps
	 * outside it. The negative button just closes it; the positive button posts OrderNo to the
	 * cancel URL and finishes the activity only when MsgCode is 1.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {
		Activity content;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			setContentView(R.layout.new_view_dialog);
			setCanceledOnTouchOutside(false);
			content = context;
			findViewById();
		}

		TextView tvNegative;
		TextView tvPositive;
		TextView tvTitle;

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvTitle = (TextView) findViewById(R.id.tv_message);
			tvTitle.setText("是否取消订单？");
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:// 取消
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:// 确定
				mCancelDialog.dismiss();
				mMyDialog.show();
				mMyDialog.setTextTip("正在取消订单，请稍后");
				mMyDialog.setCancelable(false);
				Utils.executeTask(new Runnable() {
					public void run() {
						try {
							List<HashMap<String, String>> listPost = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> map1 = new HashMap<String, String>();
							map1.put("key", "OrderNo");
							map1.put("value", orderNo);
							listPost.add(map1);

							String urlPath = getResources().getString(
									R.string.url_Webcast_WebcastOrderCancel);
							// This local post holds the server reply and hides the order JSON
							// field of the same name.
							final String post = HttpUtil.post(urlPath, listPost);
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										int msgCode = new JSONObject(post)
												.getInt("MsgCode");
										if (msgCode == 1) {
											MyToast.show(
													SecureLivePayChoiceActivity.this,
													"订单取消成功", 0);
											SecureLivePayChoiceActivity.this
													.finish();
											SecureLivePayChoiceActivity.this
													.overridePendingTransition(
															R.anim.animation,
															R.anim.animation_right_out);
										} else {
											MyToast.show(
													SecureLivePayChoiceActivity.this,
													"订单取消失败，请联系万题库客服", 0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										MyToast.show(
												SecureLivePayChoiceActivity.this,
												"订单取消失败，请联系万题库客服", 0);
									}
									mMyDialog.dismiss();
								}
							});
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									MyToast.show(
											SecureLivePayChoiceActivity.this,
											"取消订单失败，请确保网络连接正确", 0);
									mMyDialog.dismiss();
									onBackPressed();
								}
							});

							e.printStackTrace();
						}
					}
				});
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Started when mHandler receives SUCCESS_ORDER. It fetches a WeChat access token with the app
	 * id and secret in Keys, and on success chains into GetPrepayIdTask; otherwise it reports
	 * failure and dismisses the dialog.
	 */
	private class GetAccessTokenTask extends
			AsyncTask<Void, Void, GetAccessTokenResult> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(GetAccessTokenResult result) {
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				Log.d(TAG, "onPostExecute, accessToken received");
				GetPrepayIdTask getPrepayId = new GetPrepayIdTask(
						result.accessToken);
				getPrepayId.execute();
			} else {
				MyToast.show(SecureLivePayChoiceActivity.this, "支付失败", 1);
				mMyDialog.dismiss();
			}
		}

		@Override
		protected GetAccessTokenResult doInBackground(Void... params) {
			GetAccessTokenResult result = new GetAccessTokenResult();

			String url = String
					.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s",
							Keys.APP_ID, Keys.APP_SECRET);
			Log.d(TAG, "get access token, appid = " + Keys.APP_ID);

			byte[] buf = WeiXinUtil.httpGet(url);
			// A null or empty response is marked ERR_HTTP and parseFrom is skipped.
			if (buf == null || buf.length == 0) {
				result.localRetCode = LocalRetCode.ERR_HTTP;
				return result;
			}

			String content = new String(buf);
			result.parseFrom(content);
			return result;
		}
	}

	/**
	 * Posts the genProductArgs body to genprepay with the token. On ERR_OK, UiUtil.sendPayReq
	 * hands the prepay result to the WeChat api; in every case the progress dialog is dismissed.
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, GetPrepayIdResult> {

		private String accessToken;

		public GetPrepayIdTask(String accessToken) {
			this.accessToken = accessToken;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(GetPrepayIdResult result) {
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				UiUtil.sendPayReq(result, api);
			} else {
				MyToast.show(SecureLivePayChoiceActivity.this, "支付失败", 1);
			}
			mMyDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected GetPrepayIdResult doInBackground(Void... params) {

			String url = String
					.format("https://api.weixin.qq.com/pay/genprepay?access_token=%s",
							accessToken);
			String entity = genProductArgs();

			Log.d(TAG, "doInBackground, url = https://api.weixin.qq.com/pay/genprepay");
			Log.d(TAG, "doInBackground, entity = " + entity);

			GetPrepayIdResult result = new GetPrepayIdResult();

			byte[] buf = WeiXinUtil.httpPost(url, entity);
			if (buf == null || buf.length == 0) {
				result.localRetCode = LocalRetCode.ERR_HTTP;
				return result;
			}

			String content = new String(buf);
			Log.d(TAG, "doInBackground, content = " + content);
			result.parseFrom(content);
			return result;
		}
	}

	/**
	 * localRetCode starts as ERR_OTHER. parseFrom sets ERR_OK only when access_token is present;
	 * an errcode reply, empty content or malformed JSON all give ERR_JSON.
	 */
	private static class GetAccessTokenResult {

		private static final String TAG = "MicroMsg.SDKSample.SecurePayChoiceActivity.GetAccessTokenResult";

		public String accessToken;
		public int expiresIn;
		public int errCode;
		public String errMsg;
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		public void parseFrom(String content) {

			if (content == null || content.length() <= 0) {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = LocalRetCode.ERR_JSON;
				return;
			}

			try {
				JSONObject json = new JSONObject(content);
				if (json.has("access_token")) { // success case
					accessToken = json.getString("access_token");
					expiresIn = json.getInt("expires_in");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");
					localRetCode = LocalRetCode.ERR_JSON;
				}

			} catch (Exception e) {
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	class ViewHolder {
		TextView TvTitle, TextDifficulty;
		CheckedTextView CheckedTextDone;
		Button IvBuy;
		ImageView IvGo;

	}

	/**
	 * Runs only when an invoice was chosen. It does a GET on url_user_need_invoice with the order
	 * number, and any exception is silently dropped.
	 */
	class OrderNoRunnable implements Runnable {

		@Override
		public void run() {
			final String url = getUserNeedInvoiceURL();
			HttpDownload httpDownload;
			try {
				httpDownload = new HttpDownload(url);
				final String content = httpDownload.getContent();
				JSONObject jobj = new JSONObject(content);
				int msgCode = jobj.getInt("MsgCode");
			
			} catch (Exception e) {

			}

		}

		private String getUserNeedInvoiceURL() {
			return String.format(
					getString(R.string.url_user_need_invoice), orderNo);
		}

	}

}
