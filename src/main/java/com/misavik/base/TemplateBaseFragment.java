/*
 * Base for support-library fragments that inflate a layout chosen by the subclass, pass it to
 * initViews, and offer shared helpers for finishing the host activity, showing one loading dialog
 * at a time, press feedback on backgrounds and server error text. onCreateView fixes the order of
 * steps: inflate, switch the default locale, let the subclass bind its views, then start the push
 * SDK. The loading dialog is the only state kept between calls: showLoadingDialog replaces it and
 * onDestroy dismisses it.
 */
package com.misavik.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.misavik.nianhua.push.ReceiveIntentService;
import com.misavik.nianhua.push.SubPushService;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.widget.LoadingDialog;
import com.igexin.sdk.PushManager;

import java.util.Locale;

public abstract class TemplateBaseFragment extends Fragment {
	private View rootView;
	private LoadingDialog loadingDialog;

	protected abstract void initViews(View rootView);

	/***
	 * 获取 layout
	 */
	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
            // createInflater returns the given inflater unchanged unless a subclass overrides it.
            // Passing the container with attachToRoot false keeps the root's layout attributes
            // without adding the view to the container.
            rootView = createInflater(inflater).inflate(getLayoutId(), container , false);
        } catch (Throwable e) {
        	// On any Throwable, including an OutOfMemoryError, a garbage collection is requested
        	// and the layout is inflated once more with no parent. A second failure propagates to
        	// the caller.
        	System.gc();
            rootView = View.inflate(getActivity(), getLayoutId(), null);
        }
		// Locale.setDefault changes the default for the whole process, not only for this fragment.
		// It runs before initViews, so text formatted there already uses the new locale.
		setChineseLocale();
		initViews(rootView);
		// Runs on every onCreateView, so both push registrations repeat whenever the view is
		// rebuilt. getActivity is non-null here because the fragment is attached by this point.
		this.initPush();
		return rootView;
	}
	/** 添加个推SDK */
	private void initPush() {
		PushManager.getInstance().initialize(getActivity(), SubPushService.class);
		PushManager.getInstance().registerPushIntentService(getActivity(), ReceiveIntentService.class);
	}
	protected void setChineseLocale() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
	}

	protected LayoutInflater createInflater(LayoutInflater inflater) {
		return inflater;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that is still on screen so that it does not stay up after the
		// fragment is gone.
		dismissLoadingDialog();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

	public View.OnTouchListener primaryTouchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable drawable = v.getBackground();
			// A view without a background gets no feedback, and the event is left unconsumed.
			if (drawable == null) return false;
			int version = Build.VERSION.SDK_INT;
			// mutate gives this view its own drawable state, so the color filter does not tint
			// other views whose backgrounds share the same resource.
			drawable = drawable.mutate();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				drawable.setColorFilter(AppConstants.DARKEN_FILTER);
				// setBackground exists only from API 16 (JELLY_BEAN), so older devices go through
				// the deprecated setBackgroundDrawable. SuppressLint silences the lint check on
				// the newer call.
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
			// Returning false leaves the event unconsumed, so click handling and other touch
			// handling on the view still run.
			return false;
		} 
	};

	/**
	 * Works like primaryTouchListener, except that a press applies LIGHTEN_FILTER.
	 */
	protected View.OnTouchListener secondaryTouchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable drawable = v.getBackground();
			if (drawable == null) return false;
			int version = Build.VERSION.SDK_INT;
			drawable = drawable.mutate();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				drawable.setColorFilter(AppConstants.LIGHTEN_FILTER);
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
	
	protected void finishWithResult(Intent intent) {
		try {
			// Does nothing while the fragment is detached. With a null intent the activity
			// finishes without setting a result, so the caller sees RESULT_CANCELED unless a
			// result was set earlier. Exceptions thrown while finishing are only printed.
			if (getActivity() != null) {
				if (intent != null) {
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
				getActivity().finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void finishWithoutResult() {
		finishWithResult(null);
	}
	
	/**
	 * Each call dismisses a dialog still showing, then builds a new dialog and replaces the stored
	 * reference.
	 */
	protected void showLoadingDialog(String text) {
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(this.getActivity(),text);
		loadingDialog.show();
	}
	
	protected void showLoadingDialog(int resId){
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(this.getActivity(),resId);
		loadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		// Does nothing if no dialog was shown or it is already closed. The reference is kept until
		// the next show replaces it.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}	

	public String getErrorMessage(BaseServerResponse obj) {
    	String str = "请求失败";
    	// Returns the fixed request-failed text when the response is null or its message is null
    	// or empty; otherwise it returns the server's message.
    	if (obj != null && !TextUtils.isEmpty(obj.message)) {
    		str = obj.message;
    	}
    	return str;
    }
	
}
