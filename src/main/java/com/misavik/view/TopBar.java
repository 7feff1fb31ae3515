package com.misavik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavik.nianhua.R;

/**
 * 标题栏<br>
 * Inflates R.layout.view_top_bar into itself: back arrow (iv_left_image), title (tv_title),
 * collect icon (ivCollection) and share icon (iv_right_image). Both right icons are shown unless
 * the layout sets showCollection / showRightImage to false. Taps go to the TopBarListener; the
 * right callback receives the tapped icon, so callers tell the two apart by its id.
 */
public class TopBar extends RelativeLayout implements View.OnClickListener {

	private ImageView leftImage;
	private TextView titleText;
	private ImageView collectionImage;
	private ImageView rightImage;
	private TopBarListener listener;

	public TopBar(Context context) {
		this(context, null);
	}

	public TopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.view_top_bar, this, true);
		leftImage = (ImageView) findViewById(R.id.iv_left_image);
		titleText = (TextView) findViewById(R.id.tv_title);
		collectionImage = (ImageView) findViewById(R.id.ivCollection);
		rightImage = (ImageView) findViewById(R.id.iv_right_image);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		String title = a.getString(R.styleable.TopBar_topTitle);
		if (TextUtils.isEmpty(title)) {
			title = a.getString(R.styleable.TopBar_android_text);
		}
		boolean showCollection = a.getBoolean(R.styleable.TopBar_showCollection, true);
		boolean showRightImage = a.getBoolean(R.styleable.TopBar_showRightImage, true);
		a.recycle();

		titleText.setText(title);
		collectionImage.setVisibility(showCollection ? View.VISIBLE : View.GONE);
		rightImage.setVisibility(showRightImage ? View.VISIBLE : View.GONE);

		// The layout that holds the bar may give its own background; otherwise the bar colour.
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.widget_top_bar_bg));
		}

		leftImage.setOnClickListener(this);
		titleText.setOnClickListener(this);
		collectionImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
	}

	public void setTopbarListener(TopBarListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置收藏图标
	 */
	public void setCollectionRes(int resId) {
		collectionImage.setImageResource(resId);
	}

	@Override
	public void onClick(View v) {
		// Taps before a listener is set do nothing.
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.iv_left_image) {
			listener.onLeftClick(v);
		} else if (id == R.id.tv_title) {
			listener.onTitleClick(v);
		} else if (id == R.id.iv_right_image || id == R.id.ivCollection) {
			listener.onRightClick(v);
		}
	}

	public interface TopBarListener {
		void onLeftClick(View v);

		/**
		 * @param v the tapped view: R.id.iv_right_image (share) or R.id.ivCollection (collect)
		 */
		void onRightClick(View v);

		void onTitleClick(View v);
	}
}
