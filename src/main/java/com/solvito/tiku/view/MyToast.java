package com.solvito.tiku.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	/** Shows text; duration is Toast.LENGTH_LONG for a long toast, anything else a short one. */
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
