/*
 * Stand-in for the SwitchButton library's ColorUtils (served only as 2.x, package-private there):
 * this project's own colour lists for the stand-in SwitchButton.
 */
package com.kyleduo.switchbutton;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorUtils {

	private static final int[][] STATES = { { -android.R.attr.state_enabled }, { android.R.attr.state_checked }, {} };

	/** Thumb: the tint when on, white when off, pale when disabled. */
	public static ColorStateList generateThumbColorWithTintColor(int tintColor) {
		return new ColorStateList(STATES, new int[] { Color.LTGRAY, tintColor, Color.WHITE });
	}

	/** Back: the tint, lighter when off and lightest when disabled. */
	public static ColorStateList generateBackColorWithTintColor(int tintColor) {
		return new ColorStateList(STATES, new int[] { withAlpha(tintColor, 0x20), withAlpha(tintColor, 0x99), withAlpha(tintColor, 0x4D) });
	}

	private static int withAlpha(int color, int alpha) {
		return (color & 0x00FFFFFF) | (alpha << 24);
	}
}
