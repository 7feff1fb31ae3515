/*
 * Shows the activity centre by returning a new ActiveCenterFrag from createFragment, the template
 * activity's hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.ActiveCenterFrag;

/**
 * 活动中心列表页面，承载 ActiveCenterFrag。
 */
public class ActiveCenterUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ActiveCenterFrag();
    }
}
