package com.misavik.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavik.nianhua.R;

/**
 * 输入对话框<br>
 * Built with {@link Builder} (R.layout.dialog_input). Mode 0: a text field filled with the
 * content; confirm hands the trimmed text to the OnInputListener. Mode 1: a choice between 男 and
 * 女; confirm hands the chosen value, or "" when none is chosen, to the OnChooseListener. Checking
 * the value is left to the listener. Both buttons close the dialog.
 */
public class InputDialog extends CustomDialog {

	public static final int MODE_INPUT = 0;
	public static final int MODE_CHOOSE = 1;

	public InputDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private int titleRes;
		private String content;
		private int mode = MODE_INPUT;
		private OnInputListener inputListener;
		private OnChooseListener chooseListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleRes) {
			this.titleRes = titleRes;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		/**
		 * @param mode 0 输入文字, 1 选择性别
		 */
		public Builder setMode(int mode) {
			this.mode = mode;
			return this;
		}

		public Builder setOnInputListener(OnInputListener listener) {
			this.inputListener = listener;
			return this;
		}

		public Builder setOnChooseListener(OnChooseListener listener) {
			this.chooseListener = listener;
			return this;
		}

		public InputDialog create() {
			final InputDialog dialog = new InputDialog(context);
			dialog.setDialogContent(R.layout.dialog_input);

			TextView titleView = (TextView) dialog.findViewById(R.id.tv_input_title);
			if (titleRes != 0) {
				titleView.setText(titleRes);
			} else {
				titleView.setVisibility(View.GONE);
			}

			final EditText input = (EditText) dialog.findViewById(R.id.et_input);
			final RadioGroup sexGroup = (RadioGroup) dialog.findViewById(R.id.rg_sex);
			final String male = context.getString(R.string.widget_sex_male);
			final String female = context.getString(R.string.widget_sex_female);
			if (mode == MODE_CHOOSE) {
				input.setVisibility(View.GONE);
				sexGroup.setVisibility(View.VISIBLE);
				// A content of 男 or 女 is shown as the current choice.
				if (male.equals(content)) {
					sexGroup.check(R.id.rb_male);
				} else if (female.equals(content)) {
					sexGroup.check(R.id.rb_female);
				}
			} else {
				input.setVisibility(View.VISIBLE);
				sexGroup.setVisibility(View.GONE);
				input.setText(content == null ? "" : content);
				input.setSelection(input.length());
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}

			dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (mode == MODE_CHOOSE) {
						String value = "";
						if (sexGroup.getCheckedRadioButtonId() == R.id.rb_male) {
							value = male;
						} else if (sexGroup.getCheckedRadioButtonId() == R.id.rb_female) {
							value = female;
						}
						if (chooseListener != null) {
							chooseListener.onChoose(value);
						}
					} else if (inputListener != null) {
						inputListener.onInput(input.getText().toString().trim());
					}
				}
			});
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}

		public interface OnInputListener {
			void onInput(String value);
		}

		public interface OnChooseListener {
			void onChoose(String value);
		}
	}
}
