/*
 * Plain data holder for one article list row, with one getter and one setter per field and no
 * logic, so any field not set stays at its Java default (0 or null).
 */
package com.misavik.nianhua.ui.bean;

/**
 * An article in a list; in the collection list {@code aid} is the article id.
 */
public class Article {

    private int id;
    /**
     * Kept apart from id; a caller on the collection list should read this one to find the
     * article.
     */
    private int aid;
    private String title;
    private String sub_title;
    private String pic;
    /**
     * Unit not fixed here; if it is passed to DateUtil.formatTime, it is read as Unix seconds.
     */
    private long update_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
