/*
 * Shows account management by returning a new AccountManagerFrag from createFragment, the template
 * activity's hook for its content.
 */
package com.misavik.nianhua.ui;

import android.support.v4.app.Fragment;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.AccountManagerFrag;

/**
 * 账号管理页面，承载 AccountManagerFrag。
 */
public class AccountManagerUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AccountManagerFrag();
    }
}
