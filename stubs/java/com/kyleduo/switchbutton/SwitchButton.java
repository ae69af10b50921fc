/*
 * Stand-in for the SwitchButton library (only 2.x is served, whose API lacks these calls):
 * a small switch of this project's own, a CompoundButton that draws a rounded back with a
 * round thumb in the given colours and slides the thumb when it is checked or unchecked.
 */
package com.kyleduo.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private ColorStateList mThumbColor = ColorStateList.valueOf(Color.WHITE);
	private ColorStateList mBackColor = ColorStateList.valueOf(Color.LTGRAY);
	private int mThumbWidth = 40;
	private int mThumbHeight = 40;
	private float mThumbRadius = 20;
	private float mBackMeasureRatio = 1.8f;
	private long mAnimationDuration = 250;
	/** 0: thumb at the left (off), 1: at the right (on) */
	private float mProgress;
	private ValueAnimator mAnimator;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimationDuration(long duration) {
		mAnimationDuration = duration;
	}

	/** The back's width as a multiple of the thumb's. */
	public void setBackMeasureRatio(float ratio) {
		mBackMeasureRatio = ratio;
		requestLayout();
	}

	public void setThumbRadius(float radius) {
		mThumbRadius = radius;
		invalidate();
	}

	public void setThumbSize(int width, int height) {
		mThumbWidth = width;
		mThumbHeight = height;
		requestLayout();
	}

	public void setThumbColor(ColorStateList color) {
		mThumbColor = color;
		invalidate();
	}

	public void setBackColor(ColorStateList color) {
		mBackColor = color;
		invalidate();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (mAnimator == null) {
			// not on screen yet: nothing to animate
			mProgress = checked ? 1 : 0;
			return;
		}
		mAnimator.cancel();
		mAnimator.setFloatValues(mProgress, checked ? 1 : 0);
		mAnimator.setDuration(mAnimationDuration);
		mAnimator.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAnimator = new ValueAnimator();
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mThumbWidth * mBackMeasureRatio) + getPaddingLeft() + getPaddingRight();
		int height = mThumbHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] state = getDrawableState();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float backWidth = mThumbWidth * mBackMeasureRatio;
		mRect.set(left, top, left + backWidth, top + mThumbHeight);
		mPaint.setColor(mBackColor.getColorForState(state, mBackColor.getDefaultColor()));
		canvas.drawRoundRect(mRect, mThumbRadius, mThumbRadius, mPaint);
		float thumbLeft = left + mProgress * (backWidth - mThumbWidth);
		mRect.set(thumbLeft, top, thumbLeft + mThumbWidth, top + mThumbHeight);
		mPaint.setColor(mThumbColor.getColorForState(state, mThumbColor.getDefaultColor()));
		canvas.drawRoundRect(mRect, mThumbRadius, mThumbRadius, mPaint);
	}
}
