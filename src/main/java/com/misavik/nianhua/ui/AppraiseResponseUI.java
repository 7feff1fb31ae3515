/*
 * Returns a new AppraiseResponseFrag, built with no arguments, from createFragment, so the image
 * path travels only in the activity's intent.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.AppraiseResponseFrag;

/**
 * 鉴定候选结果页面（extra "img_path"），承载 AppraiseResponseFrag。
 */
public class AppraiseResponseUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AppraiseResponseFrag();
    }
}
