/*
 * Base activity that hosts a single fragment. onCreate shows a fixed layout, registers with
 * ActivityStack and places the fragment from createFragment into the id_base_fragment container;
 * onDestroy unregisters. replaceFragment keeps currentFragment pointing at the last fragment
 * requested. Two touch listeners give press feedback by shifting a background's color channels
 * with a color matrix on press and clearing the filter on release or cancel.
 */
package com.misavik.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import app.core.ActivityStack;

import com.misavik.nianhua.R;

public abstract class TemplateBaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	protected Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the id_base_fragment container that replaceFragment targets, so it must come
		// first.
		setContentView(R.layout.activity_base_fragment);
		ActivityStack.getInstance().addActivity(this);
		// createFragment is called on every onCreate, including after the activity is recreated.
		// Its fragment replaces any fragment that super.onCreate restored into the container.
		replaceFragment(createFragment());
	}

	protected abstract Fragment createFragment();
	
	protected  Context getContext() {
		return this;
	}
	
	protected void replaceFragment(Fragment fragment) {
		// The field is updated even for null; in that case the displayed fragment stays in place
		// while currentFragment becomes null.
		currentFragment = fragment;
		if (null != currentFragment) {
			// commit schedules the transaction instead of running it at once, so the fragment is
			// not yet attached when this method returns.
			getSupportFragmentManager().beginTransaction().replace(R.id.id_base_fragment, currentFragment).commit();
		}
	}
	@Override
	protected void onDestroy() {
		try {
			ActivityStack.getInstance().removeActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * A ColorMatrix has four rows of five entries, one row each for R, G, B and A, and the fifth
	 * entry of each row is added to that channel. Here 45 is added to red, green and blue, so a
	 * red of 100 becomes 145 (capped at 255), while alpha is unchanged.
	 */
	private  float[] positiveColorMatrix = new float[]{ 1, 0, 0, 0, 45, 0, 1, 0, 0, 45, 0, 0, 1, 0, 45, 0, 0, 0, 1, 0 };
	/**
	 * The same matrix with 45 subtracted instead: a red of 100 becomes 55, and values stop at 0.
	 */
	private  float[] negativeColorMatrix = new float[]{ 1, 0, 0, 0, -45, 0, 1, 0, 0, -45, 0, 0, 1, 0, -45, 0, 0, 0, 1, 0 };
	/**
	 * Built once from the arrays and reused on every touch.
	 */
	private ColorMatrixColorFilter positiveColorFilter = new ColorMatrixColorFilter(positiveColorMatrix);
	private ColorMatrixColorFilter negativeColorFilter = new ColorMatrixColorFilter(negativeColorMatrix);
	public View.OnTouchListener primaryTouchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable drawable = v.getBackground();
			if (drawable == null) return false;
			int version = Build.VERSION.SDK_INT;
			drawable = drawable.mutate();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// In this class the primary listener brightens the background on press by adding
				// 45 to each color channel.
				drawable.setColorFilter(positiveColorFilter);
				if (version < Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackgroundDrawable(drawable);
				} else {
					v.setBackground(drawable);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				drawable.setColorFilter(null);
				if (version < Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackgroundDrawable(drawable);
				} else {
					v.setBackground(drawable);
				}
			}
			// Returning false leaves the event unconsumed, so click handling on the view still
			// runs.
			return false;
		} 
	};

	public View.OnTouchListener secondaryTouchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable drawable = v.getBackground();
			if (drawable == null) return false;
			int version = Build.VERSION.SDK_INT;
			drawable = drawable.mutate();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The secondary listener darkens the background on press by subtracting 45 from
				// each color channel.
				drawable.setColorFilter(negativeColorFilter);
				if (version < Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackgroundDrawable(drawable);
				} else {
					v.setBackground(drawable);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				drawable.setColorFilter(null);
				if (version < Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackgroundDrawable(drawable);
				} else {
					v.setBackground(drawable);
				}
			}
			return false;
		} 
	};
	
}
