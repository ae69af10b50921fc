/*
 * Lets the user turn invoicing on or off and fill in an invoice form (title kind, invoice type,
 * company, address, recipient, phone), then saves it to shared preferences and posts it to the
 * server. The form is first filled from preferences by initData and setUI2, then two background
 * tasks fetch the server copy of the invoice and the invoice price and tips, and both post their
 * results back to the UI thread. The fields mInvoiceTitle, mInvoiceType, the four text fields and
 * isHasInvoice are shared by the radio listeners, save, back and the runnables. The activity
 * result always carries an isHasInvoice extra: true only after a successful server save, false
 * otherwise.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvito.kaoshiba.R;
import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorEditText;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.kyleduo.switchbutton.ColorUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity{

	private RadioGroup mRadioGroupTitle;
	private RadioButton mRadioButtionTitle1;
	private RadioButton mRadioButtionTitle2;
	private RadioButton mRadioButtionTitle3;
	
	private TextView mCompanyInfo;
	private ColorEditText mCompanyED;
	
	private RadioGroup mRadioGroupType;
	private RadioButton mRadioButtionType1;
	private RadioButton mRadioButtionType2;
	private RadioButton mRadioButtionType3;
	
	private ColorEditText mAddressEditText;
	private ColorEditText mNameEditText;
	private ColorEditText mPhoneNumberEditText;
	
	
	private ColorTextView mInvoicePrice;
	private ColorTextView mInvoiceTips;
	
	
	private String mCompany;
	private String mReceiceName;
	private String mPhoneNumber;
	private String mAddress;
	
	
	/**
	 * Title kind: 0 selects invoice_title1 and hides the company field; 1 is set by invoice_title2
	 * and invoice_title3.
	 */
	private int mInvoiceTitle = 0;
	/**
	 * Invoice type index 0, 1 or 2, matching invoice_type1..3 in order.
	 */
	private int mInvoiceType = 0;
	
	/**
	 * Mirrors the switch; save refuses to run and back skips its dialogs while it is false.
	 */
	private boolean isHasInvoice = false;
	private SwitchButton mSB;
	private ColorButton mSaveButton;
	private LinearLayout invoiceLayout;

	private MySharedPreferences mMySharedPreferences;
	private MyDialog mMyDialog;

	
	/**
	 * Defaults kept only in these fields; the price and tips views are written only after
	 * IsNeedInvoiceRunnable succeeds.
	 */
	private int InvoicePrice = 20;
	private String InvoiceTips = "20";
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Without the extra, invoicing starts switched off.
        if(getIntent().hasExtra("isHasInvoice")){
        	isHasInvoice = getIntent().getBooleanExtra("isHasInvoice", false);
        }
        mMyDialog = new MyDialog(this,R.style.dialog,true);
        setContentLayout(R.layout.new_activity_invoice);
        setTitle("发票信息");
        // Order matters: initData fills the fields from preferences, initView binds the views, and
        // setUI pushes the fields into the bound views.
        initData();
        initView();
        setUI();
        
        // Both tasks run off the main thread; the server copy of the invoice may later overwrite
        // values just loaded from preferences.
        Utils.executeTask(new UserInvoiceRunnable());
        Utils.executeTask(new IsNeedInvoiceRunnable());
    }
    
    /**
     * Uses the same preference keys that save writes, so the last saved form comes back on the
     * next visit; missing keys give title and type 0 and empty strings.
     */
    private void initData() {
    	mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
    	mInvoiceTitle = mMySharedPreferences.getIntValue("invoiceTitle", 0);
    	mInvoiceType = mMySharedPreferences.getIntValue("invoiceType", 0);
    	mAddress = mMySharedPreferences.getValue("invoiceAddress", "");
    	mReceiceName = mMySharedPreferences.getValue("invoiceName", "");
    	mPhoneNumber = mMySharedPreferences.getValue("invoicePhone", "");
    	mCompany = mMySharedPreferences.getValue("invoiceCompany", "");
	}

	private void initView() {
		mSB = (SwitchButton) findViewById(R.id.switchbutton);
		invoiceLayout = (LinearLayout) findViewById(R.id.invoice_info);
    	
    	mRadioGroupTitle = (RadioGroup) findViewById(R.id.radio_group_title);
    	mRadioButtionTitle1 = (RadioButton) findViewById(R.id.invoice_title1);
    	mRadioButtionTitle2 = (RadioButton) findViewById(R.id.invoice_title2);
    	mRadioButtionTitle3 = (RadioButton) findViewById(R.id.invoice_title3);
    	
    	
    	// Picking invoice_title2 shows the company field; INVISIBLE on mCompanyInfo keeps its
    	// layout space while GONE on invoice_title1 removes both views.
    	mRadioGroupTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.invoice_title1:
					mInvoiceTitle = 0;
					mCompanyInfo.setVisibility(View.GONE);
					mCompanyED.setVisibility(View.GONE);
					break;
				case R.id.invoice_title2:
					mInvoiceTitle = 1;
					mCompanyInfo.setVisibility(View.INVISIBLE);
					mCompanyED.setVisibility(View.VISIBLE);
					break;	
				case R.id.invoice_title3:
					mInvoiceTitle = 1;
					break;
				}
			}
		});
    	
    	mCompanyInfo = (TextView) findViewById(R.id.company_info);
    	mCompanyED = (ColorEditText) findViewById(R.id.company);
    	
    	mRadioGroupType = (RadioGroup) findViewById(R.id.radio_group_type);
    	mRadioButtionType1 = (RadioButton) findViewById(R.id.invoice_type1);
    	mRadioButtionType2 = (RadioButton) findViewById(R.id.invoice_type2);
    	mRadioButtionType3 = (RadioButton) findViewById(R.id.invoice_type3);
    	// Any id other than the three type buttons falls back to type 0.
    	mRadioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.invoice_type1:
					mInvoiceType = 0;
					break;
				case R.id.invoice_type2:
					mInvoiceType = 1;
					break;	
				case R.id.invoice_type3:
					mInvoiceType = 2;
					break;	
				default:
					mInvoiceType = 0;
					break;
				}
			}
		});
    	mAddressEditText = (ColorEditText) findViewById(R.id.addr_edit_text);
    	mNameEditText = (ColorEditText) findViewById(R.id.name_edit_text);
    	mPhoneNumberEditText = (ColorEditText) findViewById(R.id.phone_edit_text);
    	
    	mInvoicePrice = (ColorTextView) findViewById(R.id.invoice_price);
    	mInvoiceTips = (ColorTextView) findViewById(R.id.invoice_tips);
	}

	/**
	 * The title-bar right button is the Save button, and its visibility follows the switch.
	 */
	private void setUI() {
		getbtn_right().setText("保存");
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		// setUI2 runs after initView, so the radio check calls here find the company views bound.
		setUI2();
		mSB.setAnimationDuration(300);
		mSB.setBackMeasureRatio(2.5f);
		mSB.setThumbRadius(Utils.dip2px(this, 10));
		mSB.setThumbSize(Utils.dip2px(this, 20),Utils.dip2px(this, 20));
		mSB.setThumbColor(ColorUtils.generateThumbColorWithTintColor(Color.parseColor(ExamApplication.getInstance().getString(R.string.new_bg))));
		mSB.setBackColor(ColorUtils.generateBackColorWithTintColor(Color.parseColor("#999999")));
		// Turning the switch on shows the form and Save button; turning it off hides them with
		// INVISIBLE, so the layout keeps its space.
		mSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isHasInvoice = true;
					getbtn_right().setVisibility(View.VISIBLE);
					invoiceLayout.setVisibility(View.VISIBLE);
				}else{
					invoiceLayout.setVisibility(View.INVISIBLE);
					getbtn_right().setVisibility(View.INVISIBLE);
					isHasInvoice = false;
				}
			
			}
		});
		// Visibility is also set directly so the form matches isHasInvoice whether or not
		// setChecked fires the listener.
		if(isHasInvoice){
			mSB.setChecked(true);
			invoiceLayout.setVisibility(View.VISIBLE);
			getbtn_right().setVisibility(View.VISIBLE);
		}else{
			mSB.setChecked(false);
			invoiceLayout.setVisibility(View.INVISIBLE);
			getbtn_right().setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Pushes the current field values into the views; also called from UserInvoiceRunnable after a
	 * server fetch. Empty strings leave the matching edit text as it is, so a blank server value
	 * does not clear typed text.
	 */
	private void setUI2() {
		
		
		switch(mInvoiceTitle) {
		case 0:
			// check() fires the title listener, which keeps mInvoiceTitle in step with the button.
			mRadioGroupTitle.check(R.id.invoice_title1);
			mCompanyInfo.setVisibility(View.GONE);
	    	mCompanyED.setVisibility(View.GONE);
			break;
		case 1:
			mRadioGroupTitle.check(R.id.invoice_title2);
			mCompanyInfo.setVisibility(View.INVISIBLE);
	    	mCompanyED.setVisibility(View.VISIBLE);
			break;	
		// A stored title kind other than 0 or 1 is shown as invoice_title1.
		default:
			mRadioGroupTitle.check(R.id.invoice_title1);
			break;
		}
		
		
		switch(mInvoiceType) {
		case 0:
			mRadioGroupType.check(R.id.invoice_type1);
			break;
		case 1:
			mRadioGroupType.check(R.id.invoice_type2);
			break;	
		case 2:
			mRadioGroupType.check(R.id.invoice_type3);
			break;	
		default:
			mRadioGroupType.check(R.id.invoice_type1);
			break;
		}
		
		if (!TextUtils.isEmpty(mAddress)) {
			mAddressEditText.setText(mAddress);
		}
		
		if (!TextUtils.isEmpty(mReceiceName)) {
			mNameEditText.setText(mReceiceName);
		}
		
		if (!TextUtils.isEmpty(mPhoneNumber)) {
			mPhoneNumberEditText.setText(mPhoneNumber);
		}
		
		if (!TextUtils.isEmpty(mCompany)) {
			mCompanyED.setText(mCompany);
		}
	}
	
    /**
     * Validation order is company (only when title kind is 1), address, recipient, phone; only the
     * first empty field gets a toast. For example, title 1 with every field empty reports the
     * company and nothing else.
     */
    private void save() {
    	if(!isHasInvoice){
    		MyToast.show(InvoiceActivity.this, "请填写完整信息后再保存", 1000);
    	}else{
    		// The fields are refreshed from the edit texts here, so the runnable posts what is on
    		// screen.
    		mAddress = mAddressEditText.getText().toString();
			mReceiceName = mNameEditText.getText().toString();
			mPhoneNumber = mPhoneNumberEditText.getText().toString();
			mCompany = mCompanyED.getText().toString();
			
			// With title kind 0 the company may be empty, yet whatever text the company field
			// holds is still saved and posted.
			if(mInvoiceTitle==1 && TextUtils.isEmpty(mCompany)){
				MyToast.show(InvoiceActivity.this, "公司名称不能为空", 1000);
			}else if (TextUtils.isEmpty(mAddress)) {
				MyToast.show(InvoiceActivity.this, "邮寄地址不能为空", 1000);
			}else if(TextUtils.isEmpty(mReceiceName)){
				MyToast.show(InvoiceActivity.this, "收件人不能为空", 1000);
			}else if(TextUtils.isEmpty(mPhoneNumber)){
				MyToast.show(InvoiceActivity.this, "手机号码不能为空", 1000);
			}else{
				
				// Preferences are written before the network call, so the local copy is kept even
				// if the server save fails.
				mMySharedPreferences.setIntValue("invoiceTitle", mInvoiceTitle);
				mMySharedPreferences.setIntValue("invoiceType", mInvoiceType);
				mMySharedPreferences.setValue("invoiceAddress", mAddress);
				mMySharedPreferences.setValue("invoiceName", mReceiceName);
				mMySharedPreferences.setValue("invoicePhone", mPhoneNumber);
				mMySharedPreferences.setValue("invoiceCompany", mCompany);
				
				mMyDialog.setTextTip("正在保存信息");
				mMyDialog.show();
				Utils.executeTask(new SaveUserInvoiceRunnable());
			}
    	}
	}

	@Override
	public void onBackPressed() {
		back();
	}
    /**
     * Shared by the hardware back key and the title-bar back button; it decides between a
     * leave-without-invoice result and one of two dialogs.
     */
    private void back() {
    	mAddress = mAddressEditText.getText().toString();
		mReceiceName = mNameEditText.getText().toString();
		mPhoneNumber = mPhoneNumberEditText.getText().toString();
		mCompany = mCompanyED.getText().toString();
		if(isHasInvoice){
			  // Incomplete when address, recipient or phone is empty, or, for title kind 1, the
			  // company is empty; a title kind other than 0 or 1 always counts as incomplete.
			  // Example: title 1, company "" and the other fields filled gives the incomplete
			  // dialog.
			  if(TextUtils.isEmpty(mAddress)||TextUtils.isEmpty(mReceiceName)||TextUtils.isEmpty(mPhoneNumber) ||  (mInvoiceTitle!=0&&(mInvoiceTitle!=1||TextUtils.isEmpty(mCompany)))) {
					// Only the right button is handled here ("不开发票"), and it leaves through
					// ExitNoSave; the left "知道了" button has no handler overridden.
					final DialogUtils mDialogUtils = new DialogUtils(this,2,"发票信息未填写完整",new String[] {"知道了","不开发票"},true,new OnDialogListener() {
						
						@Override
						public void onRightButton() {
							ExitNoSave();
						}
					});
					mDialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
					mDialogUtils.setNegativeTextColor(R.attr.new_wenzi_cheng);
			  }else {
					// The left "保存" button runs save, with its full validation and server post;
					// the right button leaves without an invoice.
					DialogUtils mDialogUtils = new DialogUtils(this,2,"请保存发票信息",new String[] {"保存","不开发票"},true,new OnDialogListener() {
						
						@Override
						public void onLeftButton() {
							save();
						}
						
						@Override
						public void onRightButton() {
							ExitNoSave();
						}
					});
					mDialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
					mDialogUtils.setNegativeTextColor(R.attr.new_wenzi_cheng);
			  }
		}else{
			// With the switch off, the activity leaves at once and reports no invoice, with no
			// dialog.
			Intent intent = new Intent();
			intent.putExtra("isHasInvoice",false);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	@Override
	public void onBackTopPressed() {
		back();
	}

	/**
     * 退出时不保存
     */
    public void ExitNoSave()
    {
		// Logs an analytics event and hides the keyboard, then returns RESULT_OK with isHasInvoice
		// false and plays a slide-out transition.
		MobclickAgent.onEvent(this, "BackEvent");
        Utils.hideSoftInputFromWindow(InvoiceActivity.this);
        Intent intent = new Intent();
		intent.putExtra("isHasInvoice",false);
		setResult(RESULT_OK,intent);
        finish();
        overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
    }
    
	/**
	 * Posts the form as a list of key/value maps, in the fixed order built below. On MsgCode 1 it
	 * returns isHasInvoice true and finishes; any other code or any exception dismisses the
	 * progress dialog and shows a failure toast.
	 */
	class SaveUserInvoiceRunnable implements Runnable {

		public void run() {
			String url = getSaveUserInvoiceURL();
			try {
				List<HashMap<String,String>> listPost = new ArrayList<HashMap<String,String>>();
				
				HashMap<String,String> map1 = new HashMap<String, String>();
				HashMap<String,String> map2 = new HashMap<String, String>();
				HashMap<String,String> map3 = new HashMap<String, String>();
				HashMap<String,String> map4 = new HashMap<String, String>();
				HashMap<String,String> map5 = new HashMap<String, String>();
				HashMap<String,String> map6 = new HashMap<String, String>();
				HashMap<String,String> map7 = new HashMap<String, String>();
				
				map1.put("key", "IsInvoice");
				// Invoicing is always reported as on, since save only starts this task while the
				// switch is on.
				map1.put("value", "1");
				
				map2.put("key", "InvoiceTitleType");
				map2.put("value", mInvoiceTitle+"");
				
				map3.put("key", "InvoiceCompany");
				map3.put("value", mCompany);
				
				map4.put("key", "InvoiceType");
				map4.put("value", mInvoiceType+"");
				
				map5.put("key", "InvoicePersonName");
				map5.put("value", mReceiceName);
				
				map6.put("key", "InvoiceTel");
				map6.put("value", mPhoneNumber);
				
				map7.put("key", "InvoiceAddress");
				map7.put("value", mAddress);
				
				listPost.add(map1);
				listPost.add(map2);
				listPost.add(map3);
				listPost.add(map4);
				listPost.add(map5);
				listPost.add(map6);
				listPost.add(map7);

				// A reply that is not JSON or lacks MsgCode throws and reaches the catch, which
				// gives the same failure toast as a bad code.
				String result = HttpUtil.post(url, listPost);
				JSONObject jobj = new JSONObject(result);
				int MsgCode = jobj.getInt("MsgCode");
				if (MsgCode != 1) {
					// Dialog and toast work is posted to the UI thread because run executes on the
					// background task.
					runOnUiThread(new Runnable() {
						public void run() {
							mMyDialog.dismiss();
							MyToast.show(InvoiceActivity.this, "保存信息失败", 1000);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							MyToast.show(InvoiceActivity.this, "保存信息成功", 1000);
							mMyDialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("isHasInvoice", true);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						mMyDialog.dismiss();
						MyToast.show(InvoiceActivity.this, "保存信息失败", 1000);
					}
				});
			}
		}

		private String getSaveUserInvoiceURL() {
			// String.format is called with no arguments, so the resource string is used as the URL
			// apart from format-escape handling.
			return String.format(getString(R.string.url_save_user_invoice));
		}
	}
	
	/**
	 * Fetches the user's stored invoice and, when MsgCode is 1 and UserInvoice is present,
	 * replaces the form fields and redraws them with setUI2.
	 */
	class UserInvoiceRunnable implements Runnable {

		public void run() {
			String url = getUserInvoiceURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String result = httpDownload.getContent();
				JSONObject jobj = new JSONObject(result);

				if (jobj.getInt("MsgCode") == 1) {
						if(jobj.has("UserInvoice")){
							JSONObject info = jobj.getJSONObject("UserInvoice");
							if (info != null) {
								// Fields are assigned one by one, so if a later key is missing the
								// earlier fields already hold server values but setUI2 is not
								// reached; the JSONException lands in the catch.
								mInvoiceTitle = info.getInt("InvoiceTitleType");
								mInvoiceType = info.getInt("InvoiceType");
								mAddress = info.getString("InvoiceAddress");
								mReceiceName = info.getString("InvoicePersonName");
								mPhoneNumber = info.getString("InvoiceTel");
								mCompany = info.getString("InvoiceCompany");
								
								runOnUiThread(new Runnable() {
									public void run() {
										setUI2();
									}
								});
								}
							}
						}
			} catch (Exception e) {
				// Failures are only logged, leaving the values loaded from preferences on screen.
				e.printStackTrace();
			}
		}

		private String getUserInvoiceURL() {
			return String.format(getString(R.string.url_get_user_invoice));
		}
	}
    
	/**
	 * Fetches the invoice price and tips and shows them; on failure or a MsgCode other than 1 the
	 * views keep their layout text.
	 */
	class IsNeedInvoiceRunnable implements Runnable {

		public void run() {
			String url = getInvoiceSwitchURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				String result = httpDownload.getContent();
				JSONObject jobj = new JSONObject(result);

				if (jobj.getInt("MsgCode") == 1) {
						InvoicePrice = jobj.getInt("InvoicePrice");
						InvoiceTips = jobj.getString("InvoiceTips");
						
						runOnUiThread(new Runnable() {
							public void run() {
								// DecimalFormat "0.00" pads to two decimals, for example a price
								// of 20 is shown as "￥20.00".
								DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
								mInvoicePrice.setText("￥"+df.format(InvoicePrice));
								mInvoiceTips.setText(InvoiceTips);
								}
							});
						}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getInvoiceSwitchURL() {
			return getString(R.string.url_resource_invoice_switch);
		}
	}
}
