package com.solvito.newer.tiku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvito.kaoshiba.R;

/**
 * Base of the app's screens: the theme of ExamApplication.currentTheme, a top bar with back
 * button, title and right button, and a content frame that setContentLayout fills. Every open
 * screen is tracked in ExamApplication.mActivityList.
 */
public class BaseActivity extends Activity {

	private TextView mTvTitle;
	private Button mBtnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ExamApplication.currentTheme == 1 ? R.style.AppTheme_Night : R.style.AppTheme_Day);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_base);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackTopPressed();
			}
		});
		ExamApplication.mActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		ExamApplication.mActivityList.remove(this);
		super.onDestroy();
	}

	public void setContentLayout(int layoutResID) {
		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(layoutResID, content, true);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		mTvTitle.setText(title);
	}

	public Button getbtn_right() {
		return mBtnRight;
	}

	/** The top bar's back button. */
	public void onBackTopPressed() {
		onBackPressed();
	}

	/** Shows this screen again in the theme of ExamApplication.currentTheme. */
	public void changeTheme() {
		recreate();
	}
}
