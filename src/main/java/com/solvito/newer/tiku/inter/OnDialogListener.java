package com.solvito.newer.tiku.inter;

/** What a DialogUtils dialog's buttons do; a listener overrides only the buttons it uses. */
public abstract class OnDialogListener {

	public void onLeftButton() {
	}

	public void onRightButton() {
	}
}
