/*
 * Data holder for one comment under an article: author nickname, avatar, text and creation time.
 * It only has getters and setters, and ArticleDetail holds these in its comment list.
 */
package com.misavik.nianhua.ui.bean;

/**
 * A comment on an article.
 */
public class Comment {

    private int id;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * A long with no unit check; DateUtil.formatTime would multiply it by 1000, reading it as Unix
     * seconds.
     */
    private long create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
