/*
 * Stand-in for the image picker's ImagePicker (com.lzy.imagepicker): the picker's settings,
 * read by ui.ImageGridActivity. Written from this app's caller (app/imagepicker/ImagePickerLoader),
 * with the setters that caller uses. The crop settings are kept but nothing reads them: the
 * stand-in picker has no crop screen (this app's callers turn cropping off and crop where they
 * need to).
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {

    /** Result code of ImageGridActivity when pictures were picked. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Extra of that result: ArrayList<ImageItem>. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean multiMode = true;
    private boolean crop = true;
    private boolean saveRectangle;
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth = 800;
    private int focusHeight = 800;
    private int outPutX = 800;
    private int outPutY = 800;

    /** The one instance. */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /** Sets the loader the grid shows pictures with. */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Whether the grid starts with a camera cell. */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** Pick several pictures (true) or one. */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** Whether a picked picture is to be cropped. */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** Whether a crop keeps the rectangle. */
    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /** How many pictures may be picked at most. */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** Shape of the crop box. */
    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    /** Width of the crop box in pixels. */
    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    /** Height of the crop box in pixels. */
    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /** Width of a cropped picture in pixels. */
    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    /** Height of a cropped picture in pixels. */
    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }
}
