/*
 * Data holder for one article's detail page: title, share text, favourite flag and the comment
 * list. It has only getters and setters, so each field stays null, false or 0 until it is set.
 */
package com.misavik.nianhua.ui.bean;

import java.util.List;

/**
 * Article detail with its comments.
 */
public class ArticleDetail {

    private int id;
    private String title;
    /**
     * Stored as given, with no check; Request.ARTICLE_SHARE is a separate way to build a share
     * page address from an id.
     */
    private String share;
    private boolean fav;
    /**
     * The list is stored and returned as the same reference, and it is null until set.
     */
    private List<Comment> comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
