/*
 * Lists the gwy_areas resource and stores the tapped entry under "GwyAreaName" in preferences; the
 * returned intent gets no extras.
 */
package com.solvito.newer.tiku.login;

import android.content.Intent;

import com.solvito.kaoshiba.R;
import com.solvito.tiku.util.MySharedPreferences;

/** Exam-area picker of the civil-service edition; Utils.getAreaName() reads the choice. */
public class SelectGwyAreaActivity extends SelectListActivity {

	@Override
	protected String[] getItems() {
		return getResources().getStringArray(R.array.gwy_areas);
	}

	@Override
	protected void onSelect(int position, Intent data) {
		MySharedPreferences.getMySharedPreferences(this).setValue("GwyAreaName", getItems()[position]);
	}
}
