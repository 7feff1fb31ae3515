/*
 * Data holder for one wallpaper row; SubWallPaper extends it and adds a subtitle.
 */
package com.misavik.nianhua.ui.bean;

import java.io.Serializable;

/**
 * A wallpaper in the wallpaper list.
 */
public class BaseWallPaper implements Serializable {

    /**
     * Fixed at 1 so the serialized form stays readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String pic;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
