/*
 * Data holder for the start page reply: a list of picture strings and an update time, each null or
 * 0 until set.
 */
package com.misavik.nianhua.ui.bean;

import java.util.List;

/**
 * Start-page pictures.
 */
public class HomePageResponse {

    private List<String> pic;
    private long update_time;

    public List<String> getPic() {
        return pic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
