/*
 * Gives every TabHost tab a new, empty View built from the stored context, whatever the tag.
 */
package com.misavik.nianhua.util;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class ViewTabContentFactory implements TabHost.TabContentFactory {
	private Context ctx;

	public ViewTabContentFactory(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public View createTabContent(String tag) {
		return new View(ctx);
	}
}
