/*
 * Shows the about page by returning a new AboutFrag from createFragment, the template activity's
 * hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.AboutFrag;

/**
 * 关于页面，承载 AboutFrag。
 */
public class AboutUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFrag();
    }
}
