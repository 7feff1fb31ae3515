/*
 * Inflates the appraise detail layout and does nothing else: initViews binds no views and loads no
 * data.
 */
package com.misavik.nianhua.ui.fragment;

import android.view.View;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.nianhua.R;

public class AppraiseDetailFrag extends TemplateBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appraise_detail;
    }

    @Override
    protected void initViews(View view) {

    }
}
