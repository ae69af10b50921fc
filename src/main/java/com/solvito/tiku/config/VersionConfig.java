package com.solvito.tiku.config;

import android.content.Context;

/** The switches of this edition of the app. */
public class VersionConfig {

	/** Several subjects in one app, switched in Settings. */
	private static boolean mergerState = true;
	/** The exam is fixed, so there is no exam to select. */
	private static boolean selectExamState = false;
	/** Civil-service edition: papers chosen by exam area and year. */
	private static boolean selectGWY = false;
	/** Exams are chosen by level first. */
	private static boolean doubleLevel = false;

	public static boolean getMergerState() {
		return mergerState;
	}

	public static boolean getSelectExamState() {
		return selectExamState;
	}

	public static boolean getSelectGWY() {
		return selectGWY;
	}

	public static boolean getIsDoubleLevel(Context context) {
		return doubleLevel;
	}
}
