package com.misavik.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.misavik.nianhua.R;

/**
 * 分享对话框<br>
 * Shows the share choices (R.layout.dialog_share) in a dialog at the bottom of the screen: 微信好友
 * (index 0), 微信朋友圈 (1) and 短信 (2). A choice closes the dialog and is handed to the
 * ShareListener; cancel only closes it. One dialog at a time: showing again closes the previous one.
 */
public class ShareDialog {

	private static ShareDialog instance;
	private Dialog dialog;

	private ShareDialog() {
	}

	public static synchronized ShareDialog getInstance() {
		if (instance == null) {
			instance = new ShareDialog();
		}
		return instance;
	}

	/**
	 * @param anchor not needed: the dialog always sits at the bottom of the screen (may be null)
	 */
	public void show(Activity activity, final ShareListener listener, View anchor) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		final Dialog shareDialog = new Dialog(activity);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(R.layout.dialog_share);
		Window window = shareDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				int index = -1;
				if (v.getId() == R.id.share_wechat) {
					index = 0;
				} else if (v.getId() == R.id.share_timeline) {
					index = 1;
				} else if (v.getId() == R.id.share_sms) {
					index = 2;
				}
				if (index >= 0 && listener != null) {
					listener.onShareSelected(index);
				}
			}
		};
		shareDialog.findViewById(R.id.share_wechat).setOnClickListener(onClick);
		shareDialog.findViewById(R.id.share_timeline).setOnClickListener(onClick);
		shareDialog.findViewById(R.id.share_sms).setOnClickListener(onClick);
		shareDialog.findViewById(R.id.share_cancel).setOnClickListener(onClick);
		// Drops the reference once closed, so the singleton keeps no activity alive.
		shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (dialog == shareDialog) {
					dialog = null;
				}
			}
		});
		dialog = shareDialog;
		shareDialog.show();
	}

	public interface ShareListener {
		/**
		 * @param index 0 微信好友, 1 微信朋友圈, 2 短信
		 */
		void onShareSelected(int index);
	}
}
