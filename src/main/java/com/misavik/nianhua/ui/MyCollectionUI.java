/*
 * Shows the user's collection by returning a new MyCollectionFrag from createFragment, the
 * template activity's hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.MyCollectionFrag;

/**
 * 我的收藏列表页面，承载 MyCollectionFrag。
 */
public class MyCollectionUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MyCollectionFrag();
    }
}
