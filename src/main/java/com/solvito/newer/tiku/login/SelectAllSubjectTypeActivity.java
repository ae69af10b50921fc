/*
 * Lists the subjects resource; a tap sets the in-memory subject name and stores both the name and
 * its state flag in preferences, where ExamApplication reads them.
 */
package com.solvito.newer.tiku.login;

import android.content.Intent;

import com.solvito.kaoshiba.R;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.util.MySharedPreferences;

/** Subject picker: the chosen subject becomes ExamApplication.subjectParentName. */
public class SelectAllSubjectTypeActivity extends SelectListActivity {

	@Override
	protected String[] getItems() {
		return getResources().getStringArray(R.array.subjects);
	}

	@Override
	protected void onSelect(int position, Intent data) {
		ExamApplication.subjectParentName = getItems()[position];
		MySharedPreferences prefs = MySharedPreferences.getMySharedPreferences(this);
		prefs.setValue("subjectParentName", ExamApplication.subjectParentName);
		// subject_states is indexed in step with subjects, so both arrays need the same order and
		// length; ExamApplication.getSubjectsState reads only 1 as true.
		prefs.setIntValue("SubjectsState", getResources().getIntArray(R.array.subject_states)[position]);
	}
}
