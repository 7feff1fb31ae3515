/*
 * Holds a finished appraisal as plain fields, each with a getter and setter. It nests the
 * submitting user as a User and the identified plant as a Knowledge.
 */
package com.misavik.nianhua.ui.bean;

/**
 * Result of an identified appraisal.
 */
public class AppraiseResult {

    private int id;
    private String share;
    private String pic;
    private String area;
    /**
     * Null until set, so callers reading the user's fields need the object to be present.
     */
    private User userinfo;
    private long update_time;
    /**
     * The same Knowledge type the candidate list in AppraiseResponse uses, here holding the single
     * identified plant.
     */
    private Knowledge knowledge;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public User getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(User userinfo) {
        this.userinfo = userinfo;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public Knowledge getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(Knowledge knowledge) {
        this.knowledge = knowledge;
    }
}
