/*
 * Map-fragment counterpart of TemplateBaseFragment. onCreateView inflates the subclass layout,
 * retrying once without a parent if inflation fails, and hands the view to initViews, skipping the
 * locale, push and dialog steps. getErrorMessage gives the same fallback text for server
 * responses.
 */
package com.misavik.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.TextureSupportMapFragment;
import com.misavik.nianhua.ui.bean.BaseServerResponse;

public abstract class TemplateMapBaseFragment extends TextureSupportMapFragment{
	private View rootView;

	protected abstract void initViews(View rootView);

	/***
	 * 获取 layout
	 */
	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
            rootView = createInflater(inflater).inflate(getLayoutId(), container , false);
        } catch (Throwable e) {
        	// On any failure, including running out of memory, a garbage collection is requested
        	// and the layout is inflated once more without a parent. A second failure propagates.
        	System.gc();
            rootView = View.inflate(getActivity(), getLayoutId(), null);
        }
		initViews(rootView);
		return rootView;
	}

	protected LayoutInflater createInflater(LayoutInflater inflater) {
		return inflater;
	}

	public String getErrorMessage(BaseServerResponse obj) {
    	String str = "请求失败";
    	if (obj != null && !TextUtils.isEmpty(obj.message)) {
    		str = obj.message;
    	}
    	return str;
    }
}
