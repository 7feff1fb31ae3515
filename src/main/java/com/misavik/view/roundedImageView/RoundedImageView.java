package com.misavik.view.roundedImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misavik.nianhua.R;

/**
 * 圆角图片<br>
 * An ImageView whose picture is cut to a circle (the default) or, with riv_oval="false", to a
 * rectangle with riv_corner_radius corners. The picture is drawn as ImageView draws it (any
 * drawable, so also the ones Glide sets, cross-fades included) into a layer, and everything
 * outside the shape is then cleared from that layer.
 */
public class RoundedImageView extends ImageView {

	private boolean oval;
	private float cornerRadius;
	private final Path outsidePath = new Path();
	private final RectF bounds = new RectF();
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, true);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		a.recycle();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * The path covers everything except the shape, inside the padding.
	 */
	private void buildOutsidePath(int w, int h) {
		outsidePath.reset();
		bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		if (bounds.width() <= 0 || bounds.height() <= 0) {
			return;
		}
		if (oval) {
			float radius = Math.min(bounds.width(), bounds.height()) / 2f;
			outsidePath.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
		} else {
			outsidePath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		outsidePath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on each draw, so size and padding changes are always followed.
		buildOutsidePath(getWidth(), getHeight());
		if (getDrawable() == null || outsidePath.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawPath(outsidePath, clearPaint);
		canvas.restoreToCount(layer);
	}
}
