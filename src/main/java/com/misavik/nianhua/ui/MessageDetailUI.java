/*
 * Returns a new MessageDetailFrag, built with no arguments, from createFragment, so the message
 * travels only in the activity's intent.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.MessageDetailFrag;

/**
 * 通知详情页面（extra "message"），承载 MessageDetailFrag。
 */
public class MessageDetailUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MessageDetailFrag();
    }
}
