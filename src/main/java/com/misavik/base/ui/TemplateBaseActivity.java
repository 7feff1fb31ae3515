/*
 * Base activity that registers each instance with ActivityStack from onCreate to onDestroy. It
 * offers helpers shared by screens: finishing with an optional result, static toasts through the
 * application context, a reused loading dialog, server error text and background press feedback.
 * The static toast methods need no instance, so code without an activity reference can call them.
 * Apart from the self reference in activity, the loading dialog is the only state each instance
 * keeps.
 */
package com.misavik.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.core.ActivityStack;

import com.android.volley.VolleyError;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.AppContextHolder;
import com.misavik.widget.LoadingDialog;

public abstract class TemplateBaseActivity extends Activity {

    /**
     * Set to this in onCreate, so it is null before then.
     */
    public Context activity;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // The activity is added to the stack before super.onCreate runs, and onDestroy removes it
        // again.
        ActivityStack.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout attributes of the layout's root.
        // setContentView(View) then sizes the root to match its parent in both width and height.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    public void finishWithoutResult() {
        finishWithResult(null);
    }

    public void finishWithResult(Intent intent) {
        // With no intent, the result is left as it was, which is RESULT_CANCELED unless it was set
        // earlier. Otherwise RESULT_OK carries the intent back to the caller.
        if (intent == null) {
            finish();
        } else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public static void showNetworkError(VolleyError error) {
        // The error is not inspected, so every failure shows the same long toast.
        showToast(R.string.ms_network_error_try_later);
    }

    @Override
    protected void onDestroy() {
    	try {
    		// Wrapped so that a failure while removing the activity from the stack still lets
    		// super.onDestroy run.
    		ActivityStack.getInstance().removeActivity(this);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static void showToast(int strId) {
        // Uses the application context, so the toast does not hold this activity and can be shown
        // from static code.
        Toast.makeText(AppContextHolder.getAppContext(), strId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(String str) {
        // A null string is ignored rather than shown.
        if (str == null) return;
        Toast.makeText(AppContextHolder.getAppContext(), str, Toast.LENGTH_LONG).show();
    }

	protected void showLoadingDialog(String text) {
		// The dialog is built on the first call only. Later calls show that same instance again,
		// so the text passed to them is not applied, unlike TemplateBaseFragment, which rebuilds
		// the dialog each time.
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this,text);
		}
		loadingDialog.show();
	}
	
	protected void showLoadingDialog(int resId){
		
		if(loadingDialog == null){
			// The resource text is read only when the dialog is first built.
			String text = getResources().getText(resId).toString();
			loadingDialog = new LoadingDialog(this,text);
		}
		loadingDialog.show();
	}

	protected void dismissLoadingDialog(){
		// Does nothing if no dialog exists or it is already hidden. The instance is kept for reuse
		// by showLoadingDialog.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	public String getErrorMessage(BaseServerResponse obj) {
    	String str = "请求失败";
    	// A null response, or a null or empty message, yields the fixed request-failed text;
    	// otherwise the server's message is returned as is.
    	if (obj != null && !TextUtils.isEmpty(obj.message)) {
    		str = obj.message;
    	}
    	return str;
    }
	
	/**
	 * Same press feedback as in TemplateBaseFragment: the mutated background gets a filter on down
	 * and loses it on up or cancel, and the event is never consumed.
	 */
	public View.OnTouchListener primaryTouchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable drawable = v.getBackground();
			if (drawable == null) return false;
			int version = Build.VERSION.SDK_INT;
			drawable = drawable.mutate();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				drawable.setColorFilter(AppConstants.DARKEN_FILTER);
				// setBackground needs API 16 (JELLY_BEAN); below that, the deprecated
				// setBackgroundDrawable sets the same drawable.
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

	/**
	 * Differs from primaryTouchListener only in applying LIGHTEN_FILTER on a press.
	 */
	public View.OnTouchListener secondaryTouchListener = new View.OnTouchListener() {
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
}
