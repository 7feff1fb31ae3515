/*
 * Holds one appraisal apply as plain fields, each with a getter and setter, and appraiseSuccess
 * derives the shown state from status. AppraiseAdapter reads pic, title, area, update_time and the
 * success flag for each row.
 */
package com.misavik.nianhua.ui.bean;

/**
 * An appraisal apply, in the map and in "my appraisals".
 */
public class Appraise {

    private int id;
    /**
     * This field is compared only with 1, in appraiseSuccess. Every other value, including the
     * default 0 of an unset field, counts as not yet identified.
     */
    private int status;
    private String area;
    private String nickname;
    private String title;
    private String avatar;
    private String pic;
    /**
     * Coordinates that are never set stay at 0.0, like any unset double field.
     */
    private double latitude;
    private double longitude;
    /**
     * Passed unchanged to DateUtil.formatTime to produce the row's time text.
     */
    private long update_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    /**
     * Status 1: the plant has been identified.
     */
    public boolean appraiseSuccess() {
        return status == 1;
    }
}
