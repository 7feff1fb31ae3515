/*
 * Returns a new WallPaperContainerFrag, built with no arguments, from createFragment, so the list
 * and position travel only in the activity's intent.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.WallPaperContainerFrag;

/**
 * 壁纸详情翻页页面（extras "wallpaper_list", "position"），承载 WallPaperContainerFrag。
 */
public class WallPaperContainerUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new WallPaperContainerFrag();
    }
}
