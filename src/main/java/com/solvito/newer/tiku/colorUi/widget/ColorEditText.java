package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A EditText of the themed screens; it takes its colours from the activity's theme. */
public class ColorEditText extends EditText {

	public ColorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
