/*
 * Stand-in for the image picker's CropImageView (com.lzy.imagepicker.view). This app only uses its
 * nested Style (ImagePickerLoader: ImagePicker.setStyle(CropImageView.Style.RECTANGLE)); the picker
 * stand-in has no crop screen (the app crops where it needs to), so the view is a plain ImageView.
 */
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** Shape of the crop box. */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
