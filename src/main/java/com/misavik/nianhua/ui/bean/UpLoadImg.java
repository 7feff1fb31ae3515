package com.misavik.nianhua.ui.bean;

/**
 * Reply to an avatar upload.
 */
public class UpLoadImg {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
