/*
 * Builds a waiting dialog from the new_view_loading layout and keeps its tv_tip view so setTextTip
 * can change the tip later; it can be cancelled unless the three-argument constructor is given
 * false.
 */
package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.solvito.kaoshiba.R;

/** A waiting dialog: a spinner and a tip. */
public class MyDialog extends Dialog {

	private final TextView mTvTip;

	public MyDialog(Context context, int theme) {
		this(context, theme, true);
	}

	public MyDialog(Context context, int theme, boolean cancelable) {
		super(context, theme);
		setContentView(R.layout.new_view_loading);
		mTvTip = (TextView) findViewById(R.id.tv_tip);
		setCancelable(cancelable);
	}

	public void setTextTip(String tip) {
		mTvTip.setText(tip);
	}
}
