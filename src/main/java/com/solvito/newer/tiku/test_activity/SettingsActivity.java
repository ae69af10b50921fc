/*
 * Settings screen that binds its rows, hides or shows them according to VersionConfig flags, and
 * opens the area, subject, exam, year, download and about screens. The area, subject and exam-area
 * screens are started with request codes 273, 2184 and 100, and onActivityResult uses those codes
 * to refresh the labels. Network work runs on background tasks: AreaSubjectRunnable reloads the
 * user's area and subject, UpdateAreaRunnable posts a new area, and SettingChangeRunnable applies
 * a theme change to every open activity. The shared mDialog is shown before a theme switch or a
 * subject reload and dismissed when that task finishes or fails.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.kaoshiba.R;
import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.login.SelectAllSubjectTypeActivity;
import com.solvito.newer.tiku.login.SelectExamActivity;
import com.solvito.newer.tiku.login.SelectExamLevelActivity;
import com.solvito.newer.tiku.login.SelectExamYearActivity;
import com.solvito.newer.tiku.login.SelectGwyAreaActivity;
import com.solvito.newer.tiku.login.SelectPhoneAreaActivity;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.kyleduo.switchbutton.ColorUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

	private SwitchButton mSB;
	private Button mBtnAbout;
	private Button mBtnLogOut, mBtnLoadManage;
	/**
	 * Guards the switch listener so that the programmatic setChecked in initData does not count as
	 * a user toggle; the listener clears it after its first call.
	 */
	private boolean bFirstCreate;
	private LinearLayout mLinearArea, mLinearSubject;
	private TextView mTvArea, mTvSubject;
	/**
	 * Shared progress dialog: shown by the theme switch and the subject change, and dismissed by
	 * SettingChangeRunnable or AreaSubjectRunnable.
	 */
	private MyDialog mDialog;
	private LinearLayout mLlSelectExam, mLlSelectExamAre, mLlSelectPaperYears;

	private TextView tv_exams_are, tv_paper_years;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_setting);
		setTitle("设置");
		mSB = (SwitchButton) findViewById(R.id.switchbutton);
		mBtnAbout = (Button) findViewById(R.id.btn_about);
		mBtnLogOut = (Button) findViewById(R.id.btn_logout);
		mBtnLoadManage = (Button) findViewById(R.id.btn_loadmanage);
		mTvArea = (TextView) findViewById(R.id.tv_examarea);
		mLinearArea = (LinearLayout) findViewById(R.id.ll_area);
		mLinearSubject = (LinearLayout) findViewById(R.id.ll_subject);
		mLlSelectExam = (LinearLayout) findViewById(R.id.ll_select_exam);

		mLlSelectExamAre = (LinearLayout) findViewById(R.id.ll_select_exam_are);
		mLlSelectPaperYears = (LinearLayout) findViewById(R.id.ll_select_paper_years);

		// refreshExamMsgState reads all five row layouts, so it must run after they are bound
		// above; calling it earlier would dereference null fields.
		refreshExamMsgState();

		tv_exams_are = (TextView) findViewById(R.id.tv_exams_are);
		tv_paper_years = (TextView) findViewById(R.id.tv_paper_years);

		mTvSubject = (TextView) findViewById(R.id.tv_examsubject);
		mDialog = new MyDialog(SettingsActivity.this, R.style.dialog);
		mDialog.setTextTip("马上为您切换...");

		tv_exams_are.setText(Utils.getAreaName());

		mLlSelectExamAre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 100 is matched in onActivityResult, which reloads tv_exams_are from
				// Utils.getAreaName when the result is RESULT_OK.
				Intent i = new Intent(SettingsActivity.this, SelectGwyAreaActivity.class);
				i.putExtra("profile", true);
				startActivityForResult(i, 100);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});

		mLlSelectPaperYears.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_PaperYears");
				startActivity(new Intent(SettingsActivity.this, SelectExamYearActivity.class));

			};
		});

		mBtnAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_BtnAbout");
				startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
			}
		});

		mBtnLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mBtnLogOut");
				// Logging out resets the level to -1 both in memory and in preferences, marks the
				// user logged out, clears the id and finishes the tracked activities before the
				// login screen opens.
				ConfigExam.subject_exam_level = -1;
				MySharedPreferences.getMySharedPreferences(SettingsActivity.this).setIntValue("LevelID", -1);// 置空科目和等级
				ExamApplication.setLogined(false);
				ExamApplication.ClearUserId();// delete user's id
				ExamApplication.finishActivitys();
				IntentUtil.startLoginPhoneActivity(SettingsActivity.this);
			}
		});

		mLinearArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mLinearArea");
				// Request code 273 returns a "cityname" extra, which becomes the area label and
				// triggers UpdateAreaRunnable.
				startActivityForResult(new Intent(SettingsActivity.this, SelectPhoneAreaActivity.class), 273);

			}
		});

		mLinearSubject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mLinearSubject");
				Intent intent = new Intent(SettingsActivity.this, SelectAllSubjectTypeActivity.class);
				// Request code 2184 leads onActivityResult to refresh the home screen's subject,
				// reload area and subject from the server and re-evaluate the row visibility.
				startActivityForResult(intent, 2184);

			}
		});

		mBtnLoadManage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mBtnLoadManage");
				startActivity(new Intent(SettingsActivity.this, SettingDowloadActivity.class));
			}
		});

		mLlSelectExam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_LlSelectExam");

				// Double-level builds pick a level first; other builds go straight to the exam
				// list.
				if (VersionConfig.getIsDoubleLevel(SettingsActivity.this)) {
					startActivity(new Intent(SettingsActivity.this, SelectExamLevelActivity.class));
				} else {
					startActivity(new Intent(SettingsActivity.this, SelectExamActivity.class));
				}
			}
		});

		// the initial setChecked must not trigger a theme switch when it changes the switch state
		if (ExamApplication.currentTheme == 0) {
			// With theme 0, setChecked(false) leaves the switch unchanged, so the flag starts
			// false and the first real toggle switches the theme. With any other theme,
			// setChecked(true) fires the listener once, and the flag makes that call skip the
			// dialog and the switch.
			bFirstCreate = false;
		} else {
			bFirstCreate = true;
		}
		initData();

	}

	/**
	 * The exam row follows getSubjectsState when the merger state is on; otherwise
	 * getSelectExamState hides it. The GWY flag shows either the exam-area and paper-year rows or
	 * the phone-area row, never both.
	 */
	private void refreshExamMsgState() {
		if (VersionConfig.getMergerState()) {
			mLlSelectExam.setVisibility(ExamApplication.getSubjectsState() ? View.VISIBLE : View.GONE);
		} else {
			mLlSelectExam.setVisibility(VersionConfig.getSelectExamState() ? View.GONE : View.VISIBLE);
		}

		if (VersionConfig.getSelectGWY()) {
			mLlSelectExamAre.setVisibility(View.VISIBLE);
			mLlSelectPaperYears.setVisibility(View.VISIBLE);

			mLinearArea.setVisibility(View.GONE);
		} else {
			mLlSelectExamAre.setVisibility(View.GONE);
			mLlSelectPaperYears.setVisibility(View.GONE);

			mLinearArea.setVisibility(View.VISIBLE);
		}

		// The subject row is only ever hidden here; when the merger state is true it keeps
		// whatever visibility it already has.
		if (!VersionConfig.getMergerState()) {
			mLinearSubject.setVisibility(View.GONE);
		}
	}

	private void initData() {

		mSB.setAnimationDuration(300);
		mSB.setBackMeasureRatio(2.5f);
		mSB.setThumbRadius(Utils.dip2px(this, 10));
		mSB.setThumbSize(Utils.dip2px(this, 20), Utils.dip2px(this, 20));
		// The thumb is tinted from the app's new_bg colour string and the track from a fixed grey,
		// so both colours are set before the listener and the initial state.
		mSB.setThumbColor(ColorUtils.generateThumbColorWithTintColor(Color.parseColor(ExamApplication.getInstance().getString(R.string.new_bg))));
		mSB.setBackColor(ColorUtils.generateBackColorWithTintColor(Color.parseColor("#999999")));
		mSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// 友盟统计
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mSB");
				// A user toggle shows the dialog and hands the new state to a background task. The
				// analytics event is still logged for the skipped programmatic call.
				if (!bFirstCreate) {
					mDialog.show();
					Utils.executeTask(new SettingChangeRunnable(isChecked));
				}
				bFirstCreate = false;
			}
		});

		// The switch is on for any nonzero theme, not just theme 1.
		mSB.setChecked(ExamApplication.currentTheme != 0);
		mTvArea.setText(ExamApplication.getProvince() + " " + ExamApplication.getCityName());
		mTvSubject.setText(ExamApplication.subjectParentName);
		// Cached area and subject values are shown first; this task then refreshes them from the
		// server without showing the dialog.
		Utils.executeTask(new AreaSubjectRunnable());
	}

	class AreaSubjectRunnable implements Runnable {
		public void run() {
			// Runs on a background task, so the network read and JSON parse stay off the UI
			// thread, and label updates are posted back with runOnUiThread.
			String url = getAreaSubjectURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				final String strResult = httpDownload.getContent();

				JSONObject jsonObject = new JSONObject(strResult);
				// Only MsgCode 1 updates the stored fields and the label. Any other code leaves
				// them unchanged and only closes the dialog.
				if (jsonObject.optInt("MsgCode") == 1) {
					jsonObject = jsonObject.getJSONObject("UserSubjectAndArea");
					ExamApplication.setProvinceID(jsonObject.optInt("ExamLocationId"));
					ExamApplication.setProvince(jsonObject.optString("Province"));
					ExamApplication.setCityID(jsonObject.optInt("CityId"));
					ExamApplication.setCityName(jsonObject.optString("City"));
					ExamApplication.setMergerExamName(jsonObject.optString("SubjectName"));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mDialog.dismiss();
							mTvArea.setText(ExamApplication.getProvince() + " " + ExamApplication.getCityName());
						}
					});
				} else {
					// Dialog.dismiss may be called off the UI thread: it posts itself there.
					mDialog.dismiss();
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mDialog.dismiss();

					}
				});
			}
		}

		private String getAreaSubjectURL() {
			// The url_area_subject resource is a format string whose single placeholder receives
			// the current account's userId.
			return String.format(getString(R.string.url_area_subject), ExamApplication.getAccountInfo().userId);
		}
	}

	class SettingChangeRunnable implements Runnable {
		boolean isChecked;

		public SettingChangeRunnable(boolean checked) {
			isChecked = checked;
		}

		public void run() {
			// The half-second pause keeps the "switching" dialog visible before the theme is
			// applied on the UI thread.
			Utils.sleep(500);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDialog.dismiss();
					int currentTheme = ExamApplication.currentTheme;
					// only switch when the requested theme differs from the current one
					if ((currentTheme != 0 || isChecked) && (currentTheme != 1 || !isChecked)) {
						// The choice is saved as 0 or 1 in preferences and in
						// ExamApplication.currentTheme before the open activities are told to
						// change theme.
						MySharedPreferences.getMySharedPreferences(SettingsActivity.this).setIntValue("theme", isChecked ? 1 : 0);
						ExamApplication.currentTheme = isChecked ? 1 : 0;

						// Every tracked activity that extends BaseActivity or
						// BaseFragmentActivity, including this one, re-applies the theme.
						List<Activity> mActivityList = ExamApplication.mActivityList;
						for (int i = 0; i < mActivityList.size(); i++) {
							Activity activity = mActivityList.get(i);
							if (activity instanceof BaseActivity) {
								((BaseActivity) activity).changeTheme();
							}
							if (activity instanceof BaseFragmentActivity) {
								((BaseFragmentActivity) activity).changeTheme();
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch requires RESULT_OK; a cancelled selection leaves every label unchanged.
		if (requestCode == 273 && resultCode == RESULT_OK) {
			mTvArea.setText(data.getStringExtra("cityname"));
			Utils.executeTask(new UpdateAreaRunnable());
		} else if (requestCode == 2184 && resultCode == RESULT_OK) {
			// HomeActivity.SActivity may be null when the home screen is not alive, in which case
			// only this screen refreshes.
			if (HomeActivity.SActivity != null) {
				HomeActivity.SActivity.changeSubjectType();
			}
			mDialog.show();
			Utils.executeTask(new AreaSubjectRunnable());
			// The subject label reads subjectParentName at return time, while the area label waits
			// for AreaSubjectRunnable.
			mTvSubject.setText(ExamApplication.subjectParentName);
			refreshExamMsgState();
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			tv_exams_are.setText(Utils.getAreaName());
		}
	}

	class UpdateAreaRunnable implements Runnable {

		@Override
		public void run() {
			List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();

			// The ids come from preferences and default to -1 when absent, so a missing value is
			// posted as the string "-1".
			int LocationId = MySharedPreferences.getMySharedPreferences(SettingsActivity.this).getIntValue("ProvinceID", -1);
			int CityID = MySharedPreferences.getMySharedPreferences(SettingsActivity.this).getIntValue("CityID", -1);

			HashMap<String, String> LocationIdMap = new HashMap<String, String>();
			// Each form field is a map holding a "key" name and a string "value", in the shape
			// HttpUtil.post receives here.
			LocationIdMap.put("key", "LocationId");
			LocationIdMap.put("value", LocationId + "");
			HashMap<String, String> CityIDMap = new HashMap<String, String>();
			CityIDMap.put("key", "CityID");
			CityIDMap.put("value", CityID + "");
			mapList.add(LocationIdMap);
			mapList.add(CityIDMap);
			// Failures are only printed; the area label already shows the new city and is not
			// rolled back.
			try {
				HttpUtil.post(SettingsActivity.this.getString(R.string.url_updata_area), mapList);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
