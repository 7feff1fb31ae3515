package com.misavik.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misavik.nianhua.R;

/**
 * 提示对话框<br>
 * Title, message and up to two buttons (R.layout.dialog_custom), built with {@link Builder}.
 * A button calls its listener with (dialog, BUTTON_POSITIVE / BUTTON_NEGATIVE) and then closes
 * the dialog; a button with a null listener only closes it. A button without text is hidden.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Sets the dialog's layout on a transparent window 80% of the screen wide. */
	protected void setDialogContent(int layoutRes) {
		setContentView(layoutRes);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setDialogContent(R.layout.dialog_custom);

			TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			TextView messageView = (TextView) dialog.findViewById(R.id.tv_dialog_message);
			if (TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(message);
			}

			Button positiveButton = (Button) dialog.findViewById(R.id.btn_positive);
			Button negativeButton = (Button) dialog.findViewById(R.id.btn_negative);
			setupButton(dialog, positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setupButton(dialog, negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// The line between the buttons is only needed when both are there.
			if (positiveButton.getVisibility() != View.VISIBLE || negativeButton.getVisibility() != View.VISIBLE) {
				dialog.findViewById(R.id.v_dialog_button_divider).setVisibility(View.GONE);
			}
			return dialog;
		}

		private void setupButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissing an already dismissed dialog does nothing, so listeners may
					// dismiss it themselves.
					dialog.dismiss();
				}
			});
		}
	}
}
