package com.misavik.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.misavik.nianhua.R;

/**
 * 加载对话框<br>
 * A spinner above a text (R.layout.dialog_loading). Back cancels it; a tap outside does not.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		// The layout draws its own rounded background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// An empty text keeps the default "加载中…".
		if (!TextUtils.isEmpty(text)) {
			((TextView) findViewById(R.id.tv_loading_text)).setText(text);
		}
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context, int strRes) {
		this(context, context.getString(strRes));
	}
}
