package com.misavik.nianhua.ui.bean;

/**
 * Active (event) detail: the list item and its content, which may be simple HTML.
 */
public class SubActive extends BaseActive {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
