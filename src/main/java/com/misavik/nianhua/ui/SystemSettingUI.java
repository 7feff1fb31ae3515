/*
 * Shows system settings by returning a new SystemSettingFrag from createFragment, the template
 * activity's hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.SystemSettingFrag;

/**
 * 系统设置页面，承载 SystemSettingFrag。
 */
public class SystemSettingUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SystemSettingFrag();
    }
}
