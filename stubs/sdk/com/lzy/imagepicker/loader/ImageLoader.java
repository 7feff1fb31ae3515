/*
 * Stand-in for the image picker's image-loader interface (com.lzy.imagepicker.loader): how the
 * picker's grid shows a picture. Implemented by this app's app/imagepicker/ImagePickerLoader and
 * handed to ImagePicker.setImageLoader(ImageLoader).
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    /** Shows the picture at path in imageView, sized about width x height pixels. */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** Drops the loader's in-memory cache. */
    void clearMemoryCache();
}
