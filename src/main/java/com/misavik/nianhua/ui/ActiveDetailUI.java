/*
 * Returns a new ActiveDetailFrag, built with no arguments, from createFragment, so the id travels
 * only in the activity's intent.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.ActiveDetailFrag;

/**
 * 活动详情页面（extra "active_id"），承载 ActiveDetailFrag。
 */
public class ActiveDetailUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ActiveDetailFrag();
    }
}
