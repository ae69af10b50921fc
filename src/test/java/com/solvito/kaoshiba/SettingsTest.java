/*
 * Drives the settings screen under Robolectric, starting it from HomeActivity's right button as a
 * user does, and checks the labels it loads, the night switch, the area, subject and exam-area
 * pickers, the row links, logging out and which rows each VersionConfig edition shows. Pickers run
 * through pick, which hands their result back to settings, and screens a row starts are checked
 * with startNext. Work that reaches the server runs in the background, so those checks go through
 * waitFor. VersionConfig switches are set by reflection and put back after every test by
 * restoreEdition.
 */
package com.solvito.kaoshiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.login.LoginPhoneActivity;
import com.solvito.newer.tiku.login.SelectAllSubjectTypeActivity;
import com.solvito.newer.tiku.login.SelectExamActivity;
import com.solvito.newer.tiku.login.SelectExamLevelActivity;
import com.solvito.newer.tiku.login.SelectExamYearActivity;
import com.solvito.newer.tiku.login.SelectGwyAreaActivity;
import com.solvito.newer.tiku.login.SelectPhoneAreaActivity;
import com.solvito.newer.tiku.test_activity.AboutActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.SettingDowloadActivity;
import com.solvito.newer.tiku.test_activity.SettingsActivity;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.view.MyDialog;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** The settings screen, reached as a user reaches it: Home, then its 设置 button. */
public class SettingsTest extends AppTestCase {

	/**
	 * Kept so tests can read home's views and see whether logging out finished it.
	 */
	private ActivityController<HomeActivity> home;
	private SettingsActivity settings;

	private SettingsActivity open() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().getbtn_right().performClick();
		// startNext asserts that home started SettingsActivity and builds it from that intent.
		settings = startNext(home.get(), SettingsActivity.class).get();
		return settings;
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void openLoadsAreaFromServerAndShowsStoredState() throws Exception {
		// These values show first but give way to the area the server holds for the user.
		ExamApplication.setProvince("上海");
		ExamApplication.setCityName("浦东");
		ExamApplication.subjectParentName = "医学类";
		open();
		assertEquals("医学类", text(R.id.tv_examsubject));
		assertFalse(((SwitchButton) settings.findViewById(R.id.switchbutton)).isChecked());
		// The server's province 1 and city 101 are stored in preferences by the time the label
		// updates.
		waitFor(() -> text(R.id.tv_examarea).equals("北京 朝阳"));
		assertEquals(1, prefs().getIntValue("ProvinceID", -1));
		assertEquals(101, prefs().getIntValue("CityID", -1));
	}

	@Test
	public void serverAnswerOtherThanOneKeepsAreaLabelAndClosesSubjectDialog() throws Exception {
		ExamApplication.setProvince("上海");
		ExamApplication.setCityName("浦东");
		// A user id the server does not know makes it answer other than one, so the label keeps
		// the values set above.
		prefs().setValue("UserId", "someone else");
		open();
		settings.findViewById(R.id.ll_subject).performClick();
		pick(settings, SelectAllSubjectTypeActivity.class, 3);
		// Picking a subject shows a waiting dialog at once; it closes once the server answers,
		// even with a refusal.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上海 浦东", text(R.id.tv_examarea));
	}

	@Test
	public void nightSwitchStoresThemeAndRethemesEveryOpenScreen() {
		open();
		HomeActivity oldHome = home.get();
		// The switch shows a MyDialog while the theme changes in the background; the waits see
		// currentTheme become 1 and then the dialog close.
		settings.findViewById(R.id.switchbutton).performClick();
		MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitFor(() -> ExamApplication.currentTheme == 1);
		waitFor(() -> !dialog.isShowing());
		assertEquals(1, prefs().getIntValue("theme", 0));
		// Home is recreated under the new theme, so SActivity points to a new object; the setup
		// clears it before each test.
		assertNotSame(oldHome, HomeActivity.SActivity);
		// Each open screen must resolve new_wenzi_cheng to the night colour.
		assertEquals(2, ExamApplication.mActivityList.size());
		for (Activity screen : ExamApplication.mActivityList) {
			TypedValue value = new TypedValue();
			screen.getTheme().resolveAttribute(R.attr.new_wenzi_cheng, value, true);
			assertEquals(0xFFC8762E, value.data);
		}
	}

	@Test
	public void firstSetCheckedOfNightThemeSwitchesNothing() {
		// Starting in night theme checks the switch during setup; that first check must not start
		// a theme change, so no dialog may be showing.
		ExamApplication.currentTheme = 1;
		open();
		assertTrue(((SwitchButton) settings.findViewById(R.id.switchbutton)).isChecked());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void areaPickerSetsLabelAndPostsStoredArea() throws Exception {
		open();
		settings.findViewById(R.id.ll_area).performClick();
		// pick returns the request code settings used for the area picker.
		assertEquals(273, pick(settings, SelectPhoneAreaActivity.class, 4));
		assertEquals("深圳", text(R.id.tv_examarea));
		String url = String.format(settings.getString(R.string.url_area_subject), AppServer.USER_ID);
		// The area reaches the server in the background, read back as location id, city id and
		// city name.
		waitFor(() -> serverArea(url).equals("3 302 深圳"));
	}

	/**
	 * Any failure becomes an AssertionError, so waitFor stops the test with it instead of
	 * retrying.
	 */
	private static String serverArea(String url) {
		try {
			JSONObject area = new JSONObject(new HttpDownload(url).getContent()).getJSONObject("UserSubjectAndArea");
			return area.getInt("ExamLocationId") + " " + area.getInt("CityId") + " " + area.getString("City");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void subjectPickerChangesSubjectOnHomeAndSettings() {
		open();
		settings.findViewById(R.id.ll_subject).performClick();
		// Position 3 gives a subject whose name shows on both screens and which hides the exam
		// row.
		assertEquals(2184, pick(settings, SelectAllSubjectTypeActivity.class, 3));
		assertEquals("公务员", text(R.id.tv_examsubject));
		assertEquals("公务员", ((TextView) home.get().findViewById(R.id.tv_subject)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_select_exam).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void gwyAreaPickerSetsItsLabel() {
		open();
		settings.findViewById(R.id.ll_select_exam_are).performClick();
		// peek leaves the started intent in place for pick to take.
		assertTrue(shadowOf(settings).peekNextStartedActivityForResult().intent.getBooleanExtra("profile", false));
		assertEquals(100, pick(settings, SelectGwyAreaActivity.class, 2));
		assertEquals("上海", text(R.id.tv_exams_are));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		open();
		settings.findViewById(R.id.ll_select_paper_years).performClick();
		startNext(settings, SelectExamYearActivity.class);
		settings.findViewById(R.id.ll_select_exam).performClick();
		startNext(settings, SelectExamActivity.class);
		// With doubleLevel on, the same row opens the level picker instead of the exam picker.
		setConfig("doubleLevel", true);
		settings.findViewById(R.id.ll_select_exam).performClick();
		startNext(settings, SelectExamLevelActivity.class);
		settings.findViewById(R.id.btn_about).performClick();
		startNext(settings, AboutActivity.class);
		settings.findViewById(R.id.btn_loadmanage).performClick();
		startNext(settings, SettingDowloadActivity.class);
	}

	@Test
	public void logOutClearsUserAndClosesEveryScreen() {
		open();
		// Seeds a level so logging out can be seen resetting it to -1 in ConfigExam and in
		// preferences.
		ConfigExam.subject_exam_level = 2;
		prefs().setIntValue("LevelID", 2);
		settings.findViewById(R.id.btn_logout).performClick();
		assertEquals(-1, ConfigExam.subject_exam_level);
		assertEquals(-1, prefs().getIntValue("LevelID", 0));
		assertEquals(0, prefs().getIntValue("isLogined", 1));
		assertEquals("", ExamApplication.getAccountInfo().userId);
		assertTrue(home.get().isFinishing());
		assertTrue(settings.isFinishing());
		// With every screen closing, settings starts the login screen.
		startNext(settings, LoginPhoneActivity.class);
	}

	@Test
	public void rowsFollowVersionConfig() throws Exception {
		open();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_area).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_subject).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_select_exam).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_select_exam_are).getVisibility());
		// This edition swaps the area and subject rows for the exam and exam-area rows.
		setConfig("selectGWY", true);
		setConfig("mergerState", false);
		open();
		assertEquals(View.GONE, settings.findViewById(R.id.ll_area).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.ll_subject).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_select_exam).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_select_exam_are).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_select_paper_years).getVisibility());
	}

	/** Sets one of VersionConfig's switches of this edition; restoreEdition puts it back. */
	private static void setConfig(String name, boolean value) throws Exception {
		// setBoolean with a null target works only because these fields are static.
		Field field = VersionConfig.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setBoolean(null, value);
	}

	@After
	public void restoreEdition() throws Exception {
		setConfig("mergerState", true);
		setConfig("selectGWY", false);
		setConfig("doubleLevel", false);
	}
}
