/*
 * Starts the app by returning a new GuideFrag from createFragment, the template activity's hook
 * for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.GuideFrag;

/**
 * 启动页（launcher），承载 GuideFrag。
 */
public class GuideUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new GuideFrag();
    }
}
