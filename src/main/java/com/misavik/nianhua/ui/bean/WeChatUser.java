/*
 * Data holder for a WeChat user info reply: nickname and head image URL.
 */
package com.misavik.nianhua.ui.bean;

/**
 * WeChat user info reply.
 */
public class WeChatUser {

    private String nickname;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
