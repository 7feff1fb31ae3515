/*
 * Data holder for one row of the active (event) list; SubActive extends it with the content text
 * for the detail page.
 */
package com.misavik.nianhua.ui.bean;

/**
 * An active (event) in the active list.
 */
public class BaseActive {

    private int id;
    private String pic;
    private String title;
    /**
     * Field name kept with its underscore, matching the accessor names.
     */
    private String sub_title;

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

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }
}
