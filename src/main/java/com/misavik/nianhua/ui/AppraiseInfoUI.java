/*
 * Returns a new AppraiseInfoFrag, built with no arguments, from createFragment, so the id travels
 * only in the activity's intent.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.AppraiseInfoFrag;

/**
 * 鉴定结果详情页面（extra "appraise_id"），承载 AppraiseInfoFrag。
 */
public class AppraiseInfoUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AppraiseInfoFrag();
    }
}
