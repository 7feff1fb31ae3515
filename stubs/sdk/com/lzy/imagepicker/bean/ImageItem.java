/*
 * Stand-in for the image picker's picked-image bean (com.lzy.imagepicker.bean): one picture the
 * picker returns in the ArrayList extra "extra_result_items".
 * Written from this app's callers (HomeFrag and AccountManagerFrag read path).
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The picture's file path. */
    public String path;
    public String name;
    public String mimeType;
    /** File size in bytes. */
    public long size;
    /** When it was added to the device's media store, Unix seconds. */
    public long addTime;
    public int width;
    public int height;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
