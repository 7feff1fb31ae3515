/*
 * Fills the About screen from the layout given by getLayoutId: it sets the app icon and name, and
 * a version line built from DeviceInfo. initViews finds each view by id in fragment_about, so
 * those ids must exist there.
 */
package com.misavik.nianhua.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.nianhua.R;
import com.misavik.nianhua.util.DeviceInfo;

/**
 * 关于页面：应用图标、名称和版本号。
 */
public class AboutFrag extends TemplateBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initViews(View view) {
        // The cast assumes iv_logo is an ImageView in fragment_about; a missing id returns null
        // and the next line throws.
        ImageView logo = (ImageView) view.findViewById(R.id.iv_logo);
        logo.setImageResource(R.mipmap.ic_launcher);
        TextView appName = (TextView) view.findViewById(R.id.tv_app_name);
        appName.setText(R.string.app_name);
        TextView version = (TextView) view.findViewById(R.id.tv_about_version);
        // about_version is used as a format string that gets the version name; if getActivity() is
        // null, DeviceInfo falls back to BuildConfig.VERSION_NAME.
        version.setText(String.format(getString(R.string.about_version),
                DeviceInfo.getVersionName(getActivity())));
    }
}
