package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvito.kaoshiba.R;
import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;

/** The launcher: shows the current subject; the top bar's right button opens Settings. */
public class HomeActivity extends BaseActivity {

	/** The live home screen, or null when there is none. */
	public static HomeActivity SActivity;

	private TextView mTvSubject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_home);
		mTvSubject = (TextView) findViewById(R.id.tv_subject);
		getbtn_right().setText("设置");
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
			}
		});
		changeSubjectType();
		SActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (SActivity == this) {
			SActivity = null;
		}
		super.onDestroy();
	}

	/** Shows the subject now chosen. */
	public void changeSubjectType() {
		mTvSubject.setText(ExamApplication.subjectParentName);
	}
}
