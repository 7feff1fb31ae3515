package com.misavik.nianhua.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misavik.app.NianHuaApplication;

/**
 * Application context and small view helpers shared by the screens.
 */
public class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context getAppContext() {
        return NianHuaApplication.getInstance();
    }

    /**
     * VISIBLE or GONE; does nothing for a null view.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the loading drawable on {@code imageView} (null-safe), with {@code textRes} as its
     * content description. An {@link AnimationDrawable} is started when {@code animate} is true,
     * otherwise it rests on its first frame.
     */
    public static void showLoading(ImageView imageView, boolean animate, int drawableRes, int textRes) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(drawableRes);
        if (textRes != 0) {
            imageView.setContentDescription(imageView.getContext().getString(textRes));
        }
        imageView.setVisibility(View.VISIBLE);
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            if (animate) {
                animation.start();
            } else {
                animation.stop();
            }
        }
    }

    /**
     * Full width, content height: for rows added to a vertical LinearLayout.
     */
    public static LinearLayout.LayoutParams createItemLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
