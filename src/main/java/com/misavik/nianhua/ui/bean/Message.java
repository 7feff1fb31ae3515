/*
 * Data holder for one system notice: id, title, body text and creation time. It is Serializable,
 * so a notice object can be serialized whole.
 */
package com.misavik.nianhua.ui.bean;

import java.io.Serializable;

/**
 * A system notice.
 */
public class Message implements Serializable {

    /**
     * Fixed at 1 so serialized notices stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    /**
     * Holds the notice body; it shares its name with the class, so getMessage returns this text,
     * not an object.
     */
    private String message;
    private long create_time;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
