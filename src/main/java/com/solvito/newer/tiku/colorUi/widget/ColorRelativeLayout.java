package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout of the themed screens; it takes its colours from the activity's theme. */
public class ColorRelativeLayout extends RelativeLayout {

	public ColorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
