package com.misavik.nianhua.ui.bean;

/**
 * Wallpaper detail: the list item and its subtitle.
 */
public class SubWallPaper extends BaseWallPaper {

    private String sub_title;

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }
}
