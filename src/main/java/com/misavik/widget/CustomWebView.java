package com.misavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ListView;

/**
 * 可嵌入列表的 WebView<br>
 * Used inside a list header. While a drag can still scroll the page, the list (given with
 * setListView, else the parent) is kept from taking the touch; at the top or bottom of the page
 * the list scrolls as usual.
 */
public class CustomWebView extends WebView {

	private ListView listView;
	private float lastY;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				disallowListIntercept(canScrollVertically(1) || canScrollVertically(-1));
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				lastY = event.getY();
				if (dy != 0) {
					// A finger moving down scrolls the page up (direction -1), and the other way.
					disallowListIntercept(canScrollVertically(dy > 0 ? -1 : 1));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				disallowListIntercept(false);
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private void disallowListIntercept(boolean disallow) {
		ViewParent target = listView != null ? listView : getParent();
		if (target != null) {
			target.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
