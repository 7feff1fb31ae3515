package com.misavik.nianhua.ui.bean;

/**
 * Posted on the EventBus; item 1 = login finished.
 */
public class EventMessage {

    private int item;

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }
}
