/*
 * Stand-in for the image picker's ImagePicker (com.lzy.imagepicker): the picker's settings,
 * read by ui.ImageGridActivity. Written from this app's caller (app/imagepicker/ImagePickerLoader),
 * keeping the short member names that caller uses; each says what it does. The crop settings are
 * kept but nothing reads them: the stand-in picker has no crop screen (this app's callers turn
 * cropping off and crop where they need to).
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.view.CropImageView;

import loader.PickerImageLoader;

public class ImagePicker {

    /** Result code of ImageGridActivity when pictures were picked. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Extra of that result: ArrayList<media.MediaItem>. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker instance;

    private PickerImageLoader imageLoader;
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

    /** a(): the one instance (getInstance). */
    public static synchronized ImagePicker a() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /** a(PickerImageLoader): sets the loader the grid shows pictures with (setImageLoader). */
    public void a(PickerImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** c(boolean): whether the grid starts with a camera cell (setShowCamera). */
    public void c(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** b(boolean): pick several pictures (true) or one (setMultiMode). */
    public void b(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** a(boolean): whether a picked picture is to be cropped (setCrop). */
    public void a(boolean crop) {
        this.crop = crop;
    }

    /** d(boolean): whether a crop keeps the rectangle (stored as saveRectangle). */
    public void d(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /** a(int): how many pictures may be picked at most (setSelectLimit). */
    public void a(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** a(Style): shape of the crop box (setStyle). */
    public void a(CropImageView.Style style) {
        this.style = style;
    }

    /** d(int): width of the crop box in pixels (setFocusWidth). */
    public void d(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    /** e(int): height of the crop box in pixels (setFocusHeight). */
    public void e(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /** b(int): width of a cropped picture in pixels (setOutPutX). */
    public void b(int outPutX) {
        this.outPutX = outPutX;
    }

    /** c(int): height of a cropped picture in pixels (setOutPutY). */
    public void c(int outPutY) {
        this.outPutY = outPutY;
    }

    public PickerImageLoader getImageLoader() {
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
