/*
 * Shows the sign-in choices: the WeChat and QQ buttons hand the host activity to their login
 * managers, and a close button leaves without a result. The fragment is subscribed to EventBus
 * from initViews to onDestroy and closes itself when an EventMessage with item 1 arrives.
 */
package com.misavik.nianhua.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.QqLoginManager;
import app.login.WeChatLoginManager;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFrag extends TemplateBaseFragment implements View.OnClickListener {

    private TextView weixinButton;
    private TextView qqButton;
    private ImageView closeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViews(View view) {
        // EventBus rejects a second register of the same subscriber, so this check keeps a
        // repeated initViews from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initLoginButtons(view);
    }

    private void initLoginButtons(View view) {
        weixinButton = (TextView) view.findViewById(R.id.tv_weixin);
        weixinButton.setOnClickListener(this);
        qqButton = (TextView) view.findViewById(R.id.tv_qq);
        qqButton.setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_weixin) {
            // Both logins are carried out by their managers. This screen closes only through the
            // close button or the event below.
            WeChatLoginManager.getInstance().loginWithWeChat(getActivity());
        } else if (v.getId() == R.id.tv_qq) {
            QqLoginManager.getInstance().login(getActivity());
        } else if (v.getId() == R.id.iv_close) {
            finishWithoutResult();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynEvent(EventMessage eventMessage) {
        if (eventMessage.getItem() == 1) {
            finishWithoutResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
