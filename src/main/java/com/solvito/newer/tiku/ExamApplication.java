package com.solvito.newer.tiku;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solvito.tiku.util.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: the open screens, the theme, and the user's state, which is kept in
 * MySharedPreferences under the names that the screens read.
 */
public class ExamApplication extends Application {

	private static ExamApplication instance;

	/** 0: day, 1: night; stored as "theme". */
	public static int currentTheme;
	public static List<Activity> mActivityList;
	public static String subjectParentName;
	public static Activity payChoiceActivity;
	/** The screen to show once WeChat reports the payment's result. */
	public static Intent intent;

	public static class AccountInfo {
		public String userId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mActivityList = new ArrayList<Activity>();
		currentTheme = prefs().getIntValue("theme", 0);
		subjectParentName = prefs().getValue("subjectParentName", "");
	}

	public static ExamApplication getInstance() {
		return instance;
	}

	private static MySharedPreferences prefs() {
		return MySharedPreferences.getMySharedPreferences(instance);
	}

	public static void finishActivitys() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
	}

	public static void setLogined(boolean logined) {
		prefs().setIntValue("isLogined", logined ? 1 : 0);
	}

	public static AccountInfo getAccountInfo() {
		AccountInfo info = new AccountInfo();
		info.userId = prefs().getValue("UserId", "");
		return info;
	}

	public static void ClearUserId() {
		prefs().setValue("UserId", "");
	}

	public static String getProvince() {
		return prefs().getValue("Province", "");
	}

	public static void setProvince(String province) {
		prefs().setValue("Province", province);
	}

	public static String getCityName() {
		return prefs().getValue("CityName", "");
	}

	public static void setCityName(String cityName) {
		prefs().setValue("CityName", cityName);
	}

	public static void setProvinceID(int provinceID) {
		prefs().setIntValue("ProvinceID", provinceID);
	}

	public static void setCityID(int cityID) {
		prefs().setIntValue("CityID", cityID);
	}

	public static void setMergerExamName(String name) {
		prefs().setValue("MergerExamName", name);
	}

	/** Whether the chosen subject holds several exams to choose from. */
	public static boolean getSubjectsState() {
		return prefs().getIntValue("SubjectsState", 0) == 1;
	}
}
