/*
 * Drives the invoice screen under Robolectric, opening it with the isHasInvoice extra the way the
 * pay screen does, and checks the form filled from preferences and from the server, the switch,
 * save checks, saving and the back button. Each test opens a fresh activity into the invoice
 * field, which the text, type, fill, save and assertResult helpers all read, so open must come
 * first. Loads and saves reach the server in the background, so checks on them go through waitFor.
 * The result the screen returns is read from its shadow: RESULT_OK with isHasInvoice telling
 * whether an invoice was chosen.
 */
package com.solvito.kaoshiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvito.newer.tiku.test_activity.InvoiceActivity;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The invoice screen, started as the pay screen starts it. */
public class InvoiceTest extends AppTestCase {

	/**
	 * Set by the last open call; calling a helper before open fails with a NullPointerException.
	 */
	private InvoiceActivity invoice;

	private InvoiceActivity open(boolean hasInvoice) {
		// setup runs the activity through its launch lifecycle, so the form is already filled from
		// preferences when the test looks.
		invoice = Robolectric.buildActivity(InvoiceActivity.class, new Intent().putExtra("isHasInvoice", hasInvoice)).setup().get();
		return invoice;
	}

	private String text(int id) {
		return ((TextView) invoice.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text straight on the view, as typing would leave it; no key events are sent.
	 */
	private void type(int id, String text) {
		((TextView) invoice.findViewById(id)).setText(text);
	}

	private void fill(String company, String address, String name, String phone) {
		type(R.id.company, company);
		type(R.id.addr_edit_text, address);
		type(R.id.name_edit_text, name);
		type(R.id.phone_edit_text, phone);
	}

	private void save() {
		invoice.getbtn_right().performClick();
	}

	private void assertResult(boolean hasInvoice) {
		assertTrue(invoice.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());
		// The default is the opposite of the expected value, so a result intent lacking the
		// isHasInvoice extra fails instead of passing by default.
		assertEquals(hasInvoice, shadowOf(invoice).getResultIntent().getBooleanExtra("isHasInvoice", !hasInvoice));
	}

	@Test
	public void openFillsFormFromPreferencesAndPriceFromServer() {
		// Title 1 is the company title: the checks below expect invoice_title2 checked and the
		// company box shown.
		prefs().setIntValue("invoiceTitle", 1);
		prefs().setValue("invoiceCompany", "某某公司");
		prefs().setValue("invoiceAddress", "北京朝阳路1号");
		prefs().setValue("invoiceName", "张三");
		prefs().setValue("invoicePhone", "13800000000");
		open(true);
		assertTrue(((RadioButton) invoice.findViewById(R.id.invoice_title2)).isChecked());
		assertEquals(View.VISIBLE, invoice.findViewById(R.id.company).getVisibility());
		assertEquals("某某公司", text(R.id.company));
		assertEquals("北京朝阳路1号", text(R.id.addr_edit_text));
		assertEquals("13800000000", text(R.id.phone_edit_text));
		assertEquals(View.VISIBLE, invoice.findViewById(R.id.invoice_info).getVisibility());
		// The price comes from the server after open returns, hence waitFor rather than a direct
		// check.
		waitFor(() -> text(R.id.invoice_price).equals("￥20.00"));
		assertEquals("发票费用20元，随教材一同寄出", text(R.id.invoice_tips));
	}

	@Test
	public void serverInvoiceFillsFormButEmptyFieldKeepsFilledBox() throws Exception {
		List<HashMap<String, String>> fields = new ArrayList<HashMap<String, String>>();
		// Key/value pairs in the list form HttpUtil.post takes; the loop steps by two, so the
		// array must have even length. InvoiceCompany is deliberately empty.
		String[] pairs = { "IsInvoice", "1", "InvoiceTitleType", "0", "InvoiceCompany", "", "InvoiceType", "1",
				"InvoicePersonName", "李四", "InvoiceTel", "13900000000", "InvoiceAddress", "上海浦东路2号" };
		for (int i = 0; i < pairs.length; i += 2) {
			HashMap<String, String> field = new HashMap<String, String>();
			field.put("key", pairs[i]);
			field.put("value", pairs[i + 1]);
			fields.add(field);
		}
		// Stores an invoice on the test server before the screen opens, so its load finds these
		// values.
		HttpUtil.post(RuntimeEnvironment.getApplication().getString(R.string.url_save_user_invoice), fields);
		prefs().setValue("invoiceCompany", "某某公司");
		open(true);
		// Waits on the address because the server values arrive after open returns; the empty
		// server company must not overwrite the company box filled from preferences.
		waitFor(() -> text(R.id.addr_edit_text).equals("上海浦东路2号"));
		assertEquals("李四", text(R.id.name_edit_text));
		// InvoiceType 1 shows as the second type button, invoice_type2.
		assertTrue(((RadioButton) invoice.findViewById(R.id.invoice_type2)).isChecked());
		assertEquals("某某公司", text(R.id.company));
	}

	@Test
	public void switchShowsAndHidesFormAndSaveButton() {
		open(false);
		assertEquals(View.INVISIBLE, invoice.findViewById(R.id.invoice_info).getVisibility());
		assertEquals(View.INVISIBLE, invoice.getbtn_right().getVisibility());
		invoice.findViewById(R.id.switchbutton).performClick();
		assertEquals(View.VISIBLE, invoice.findViewById(R.id.invoice_info).getVisibility());
		assertEquals(View.VISIBLE, invoice.getbtn_right().getVisibility());
		invoice.findViewById(R.id.switchbutton).performClick();
		assertEquals(View.INVISIBLE, invoice.findViewById(R.id.invoice_info).getVisibility());
		// With the switch turned back off, save still refuses with a toast.
		save();
		assertEquals("请填写完整信息后再保存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveChecksFieldsInOrder() {
		open(true);
		invoice.findViewById(R.id.invoice_title2).performClick();
		// Toasts in the order save checks the fields: company, address, recipient, then phone.
		String[] toasts = { "公司名称不能为空", "邮寄地址不能为空", "收件人不能为空", "手机号码不能为空" };
		String[] filled = { "某某公司", "北京朝阳路1号", "张三", "13800000000" };
		for (int i = 0; i < toasts.length; i++) {
			// Round i fills only the first i fields, e.g. i = 2 fills company and address but
			// leaves the recipient empty, so each save must stop at the first empty field and
			// toast its message.
			fill(i > 0 ? filled[0] : "", i > 1 ? filled[1] : "", i > 2 ? filled[2] : "", "");
			save();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// No failed check may close the screen.
		assertFalse(invoice.isFinishing());
	}

	@Test
	public void completeSaveStoresPostsAndReturnsInvoice() throws Exception {
		open(true);
		// An empty company passes here because the title stays personal, as invoiceTitle 0 below
		// shows.
		fill("", "北京朝阳路1号", "张三", "13800000000");
		// invoice_type3 is stored as invoiceType 2, so the buttons map to zero-based types.
		invoice.findViewById(R.id.invoice_type3).performClick();
		save();
		// Preferences are already written when save returns, before the server post finishes.
		assertEquals("北京朝阳路1号", prefs().getValue("invoiceAddress", ""));
		assertEquals(0, prefs().getIntValue("invoiceTitle", -1));
		assertEquals(2, prefs().getIntValue("invoiceType", -1));
		waitFor(invoice::isFinishing);
		assertResult(true);
		assertEquals("保存信息成功", ShadowToast.getTextOfLatestToast());
		// Reads back from the server what the screen posted.
		JSONObject saved = new JSONObject(new HttpDownload(invoice.getString(R.string.url_get_user_invoice)).getContent());
		assertEquals("张三", saved.getJSONObject("UserInvoice").getString("InvoicePersonName"));
		assertEquals(2, saved.getJSONObject("UserInvoice").getInt("InvoiceType"));
		// Reopening proves the stored type is selected on the next open.
		open(true);
		assertTrue(((RadioButton) invoice.findViewById(R.id.invoice_type3)).isChecked());
	}

	@Test
	public void serverRefusalGivesFailureAndNoResult() throws Exception {
		open(true);
		// Only the phone differs from the successful save, and with it the server refuses.
		fill("", "北京朝阳路1号", "张三", "12345");
		save();
		waitFor(() -> "保存信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invoice.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(invoice).getResultCode());
		// The phone is stored locally even though the server refused, so preferences are written
		// before the post result is known.
		assertEquals("12345", prefs().getValue("invoicePhone", ""));
	}

	@Test
	public void backWithSwitchOffReturnsNoInvoice() {
		open(false);
		// With the switch off, back leaves at once with no invoice and no dialog.
		invoice.findViewById(R.id.btn_back).performClick();
		assertResult(false);
	}

	@Test
	public void backIncompleteAsksThenLeavesWithoutSaving() {
		open(true);
		fill("", "北京朝阳路1号", "", "");
		// An incomplete form asks before leaving; the negative button keeps the screen open.
		invoice.onBackPressed();
		DialogUtils dialog = (DialogUtils) ShadowDialog.getLatestDialog();
		assertEquals("发票信息未填写完整", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(invoice.isFinishing());
		invoice.onBackPressed();
		// The positive button leaves without saving, so the typed address is never stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertResult(false);
		assertEquals("", prefs().getValue("invoiceAddress", ""));
	}

	@Test
	public void backCompleteAsksAndSaves() {
		open(true);
		fill("", "北京朝阳路1号", "张三", "13800000000");
		invoice.findViewById(R.id.btn_back).performClick();
		DialogUtils dialog = (DialogUtils) ShadowDialog.getLatestDialog();
		assertEquals("请保存发票信息", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		// For a complete form the dialog's negative button is labelled as saving; it saves and
		// then leaves with an invoice.
		assertEquals("保存", ((TextView) dialog.findViewById(R.id.btn_negative)).getText().toString());
		dialog.findViewById(R.id.btn_negative).performClick();
		waitFor(invoice::isFinishing);
		assertResult(true);
	}
}
