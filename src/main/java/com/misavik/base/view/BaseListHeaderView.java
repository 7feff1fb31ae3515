package com.misavik.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.misavik.nianhua.R;

/**
 * 列表头部<br>
 * A vertical LinearLayout used as a list header. BasePullToRefreshFragment calls showEmptyView()
 * when it adds the header, which shows the empty-state child (R.layout.view_list_header_empty)
 * below the header's own content.
 */
public class BaseListHeaderView extends LinearLayout {

	private View emptyView;

	public BaseListHeaderView(Context context) {
		this(context, null);
	}

	public BaseListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 显示空数据提示
	 */
	public void showEmptyView() {
		// Added as the last child on the first call and reused afterwards.
		if (emptyView == null) {
			emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_header_empty, this, false);
			addView(emptyView);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
}
