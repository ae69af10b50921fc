/*
 * Opens the phone login screen from the given context, with no extras.
 */
package com.solvito.tiku.util;

import android.content.Context;
import android.content.Intent;

import com.solvito.newer.tiku.login.LoginPhoneActivity;

/** Starts the app's shared screens. */
public class IntentUtil {

	public static void startLoginPhoneActivity(Context context) {
		// The intent sets no new-task flag, so pass an Activity.
		context.startActivity(new Intent(context, LoginPhoneActivity.class));
	}
}
