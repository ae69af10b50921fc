package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.solvito.kaoshiba.R;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;

/**
 * A message with one or two buttons (left, then right), shown as soon as it is made. A button
 * closes the dialog and tells the listener.
 */
public class DialogUtils extends Dialog implements View.OnClickListener {

	private final OnDialogListener mListener;
	private final ColorTextView mTvLeft;
	private final ColorTextView mTvRight;

	public DialogUtils(Context context, int buttonCount, String message, String[] buttons, boolean cancelable,
			OnDialogListener listener) {
		super(context, R.style.upgrade_dialog);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_view_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setCancelable(cancelable);
		((TextView) findViewById(R.id.tv_message)).setText(message);
		mTvLeft = (ColorTextView) findViewById(R.id.btn_negative);
		mTvRight = (ColorTextView) findViewById(R.id.btn_positive);
		mTvLeft.setText(buttons[0]);
		mTvRight.setText(buttons[buttons.length - 1]);
		mTvLeft.setVisibility(buttonCount > 1 ? View.VISIBLE : View.GONE);
		mTvLeft.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		show();
	}

	/** Colours the right button with the theme's colour for attr. */
	public void setPostiveTextColor(int attr) {
		mTvRight.setColorResource(attr);
	}

	/** Colours the left button with the theme's colour for attr. */
	public void setNegativeTextColor(int attr) {
		mTvLeft.setColorResource(attr);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v == mTvLeft) {
			mListener.onLeftButton();
		} else {
			mListener.onRightButton();
		}
	}
}
