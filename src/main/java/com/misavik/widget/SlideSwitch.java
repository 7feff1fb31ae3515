package com.misavik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.misavik.nianhua.R;

/**
 * 开关<br>
 * A rounded track with a round knob: knob on the right and the "on" colour when open, on the left
 * and the "off" colour when closed. A tap toggles it and tells the SlideListener; setState only
 * changes what is shown.
 */
public class SlideSwitch extends View {

	private static final int DEFAULT_WIDTH_DP = 52;
	private static final int DEFAULT_HEIGHT_DP = 30;
	private static final int KNOB_INSET_DP = 2;

	private boolean open;
	private SlideListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private final int onColor;
	private final int offColor;
	private final int knobColor;
	private final float density;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onColor = getResources().getColor(R.color.widget_switch_on);
		offColor = getResources().getColor(R.color.widget_switch_off);
		knobColor = getResources().getColor(R.color.widget_switch_knob);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	/**
	 * 设置开关状态, 不回调监听
	 */
	public void setState(boolean open) {
		this.open = open;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// A tap on a clickable view ends here, as does a click from code or accessibility.
		super.performClick();
		open = !open;
		invalidate();
		if (listener != null) {
			if (open) {
				listener.onOpen();
			} else {
				listener.onClose();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		if (right <= left || bottom <= top) {
			return;
		}
		float radius = Math.min(right - left, bottom - top) / 2f;
		track.set(left, top, right, bottom);
		paint.setColor(open ? onColor : offColor);
		canvas.drawRoundRect(track, radius, radius, paint);

		float knobRadius = Math.max(radius - KNOB_INSET_DP * density, 0);
		float centerX = open ? right - radius : left + radius;
		paint.setColor(knobColor);
		canvas.drawCircle(centerX, (top + bottom) / 2f, knobRadius, paint);
	}

	public interface SlideListener {
		void onOpen();

		void onClose();
	}
}
