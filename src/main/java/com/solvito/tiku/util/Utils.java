package com.solvito.tiku.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.solvito.newer.tiku.ExamApplication;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	/** The exam area that the civil-service area picker stored. */
	public static String getAreaName() {
		return MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).getValue("GwyAreaName", "");
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Runs task on a background thread. */
	public static void executeTask(Runnable task) {
		sExecutor.execute(task);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/** The text as it reads once encoded in UTF-8: what it cannot encode becomes '?'. */
	public static String getUTF8XMLString(String text) {
		return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}
}
