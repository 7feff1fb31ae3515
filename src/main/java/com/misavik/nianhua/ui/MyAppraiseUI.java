/*
 * Shows the user's appraisals by returning a new MyAppraiseFrag from createFragment, the template
 * activity's hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.MyAppraiseFrag;

/**
 * 我的鉴定列表页面，承载 MyAppraiseFrag。
 */
public class MyAppraiseUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MyAppraiseFrag();
    }
}
