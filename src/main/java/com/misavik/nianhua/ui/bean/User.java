/*
 * Data holder for the logged-in user's profile, Serializable so it can be stored whole. Besides
 * getters and setters, isFemale reads the sex field.
 */
package com.misavik.nianhua.ui.bean;

import java.io.Serializable;

/**
 * The logged-in user (stored serialized by the session).
 */
public class User implements Serializable {

    /**
     * Fixed at 1 so stored users can still be read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int uid;
    private String nickname;
    private String avatar;
    /**
     * Raw text; isFemale reads it as shown below.
     */
    private String sex;
    private String tel;
    private String feeling;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    /**
     * Sex is sent as "男" or "女".
     */
    public boolean isFemale() {
        // The literal is the receiver, so a null sex gives false instead of throwing; "男", null
        // and any other text all count as not female.
        return "女".equals(sex);
    }
}
