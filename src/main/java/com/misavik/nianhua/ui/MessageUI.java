/*
 * Shows the notice list by returning a new MessageFrag from createFragment, the template
 * activity's hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.MessageFrag;

/**
 * 通知列表页面，承载 MessageFrag。
 */
public class MessageUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MessageFrag();
    }
}
