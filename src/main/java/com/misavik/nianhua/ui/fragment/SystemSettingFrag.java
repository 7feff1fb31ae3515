/*
 * Settings page with a push-notification switch, the app version, and a cache-size row that clears
 * the cache after confirmation. initViews sets the switch from the stored preference and writes
 * each change to both the push SDK and UserPreferences; it also fills in the version and the
 * current cache size. onClick handles the cache row through a confirmation dialog.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.CacheManager;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.nianhua.R;
import com.misavik.nianhua.util.DeviceInfo;
import com.misavik.nianhua.util.UserPreferences;
import com.misavik.widget.CustomDialog;
import com.misavik.widget.SlideSwitch;
import com.igexin.sdk.PushManager;

public class SystemSettingFrag extends TemplateBaseFragment implements View.OnClickListener {
    private TextView cacheText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_setting;
    }

    @Override
    protected void initViews(View view) {
        // push 开关
        SlideSwitch pushSwitch = (SlideSwitch) view.findViewById(R.id.switch_trace);
        // The switch starts from the saved preference, and each slide both turns push on or off in
        // PushManager and stores 1 or 0, so the two stay in step.
        pushSwitch.setState(UserPreferences.getInstance().isPushEnabled());
        pushSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                PushManager.getInstance().turnOnPush(getActivity());
                UserPreferences.getInstance().setSwitchPush(1);
            }

            @Override
            public void onClose() {
                PushManager.getInstance().turnOffPush(getActivity());
                UserPreferences.getInstance().setSwitchPush(0);
            }
        });
        // 版本号
        RelativeLayout rlVersion = (RelativeLayout) view.findViewById(R.id.rlVersion);
        rlVersion.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_version)).setText(
                String.format(getString(R.string.version),
                        DeviceInfo.getVersionName(getActivity())));

        // 清除缓存
        RelativeLayout rlCache = (RelativeLayout) view.findViewById(R.id.rlCache);
        rlCache.setOnClickListener(this);
        cacheText = (TextView) view.findViewById(R.id.tv_cache);
        // A failure to compute the cache size is only logged, leaving the text view with its
        // layout value.
        try {
            // 初始化缓存 textView
            cacheText.setText(CacheManager.getInstance().getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlCache) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("确定清除缓存吗？");
            // Clearing runs after the dialog closes, and the size is read again so the row shows
            // the new total; the cancel button has no listener, so it just closes the dialog.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CacheManager.getInstance().clearCache(getActivity());
                    try {
                        cacheText.setText(CacheManager.getInstance().getTotalCacheSize(getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        } else if (v.getId() == R.id.rlVersion) {
        }
    }
}
