/*
 * Returns a new ArticleDetailFrag, built with no arguments, from createFragment, so the id travels
 * only in the activity's intent.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.ArticleDetailFrag;

/**
 * 文章详情页面（extra "article_id"），承载 ArticleDetailFrag。
 */
public class ArticleDetailUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ArticleDetailFrag();
    }
}
