/*
 * Shows the tabbed main screen by returning a new MainFrag from createFragment, the template
 * activity's hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.MainFrag;

/**
 * 主界面（四个标签页），承载 MainFrag。
 */
public class MainUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MainFrag();
    }
}
