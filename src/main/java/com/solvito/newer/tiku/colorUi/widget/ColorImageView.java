package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/** An ImageView whose image can be set from a theme attribute. */
public class ColorImageView extends ImageView {

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the drawable that the theme gives attr. */
	public void setImageRes(int attr) {
		TypedValue value = new TypedValue();
		getContext().getTheme().resolveAttribute(attr, value, true);
		setImageResource(value.resourceId);
	}
}
