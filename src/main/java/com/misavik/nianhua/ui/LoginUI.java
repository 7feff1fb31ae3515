/*
 * Hosts a new LoginFrag and forwards every activity result, whatever its request code, to the
 * QqLoginManager singleton.
 */
package com.misavik.nianhua.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import app.login.QqLoginManager;

import com.misavik.base.ui.TemplateBaseFragmentActivity;
import com.misavik.nianhua.ui.fragment.LoginFrag;

/**
 * 登录页面，承载 LoginFrag。QQ 登录以本 activity 启动，其结果经 onActivityResult 交给 QqLoginManager。
 */
public class LoginUI extends TemplateBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new LoginFrag();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, so its own result handling is done before the QQ manager sees
        // the result.
        super.onActivityResult(requestCode, resultCode, data);
        QqLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
