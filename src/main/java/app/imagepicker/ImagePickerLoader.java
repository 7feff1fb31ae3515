/*
 * Bridges the image picker library to the app. It writes selection and crop options into the
 * library's shared ImagePicker singleton, and it serves as the library's image loader. When
 * configure runs, it registers this object as the loader. After that, the picker calls
 * displayImage for every thumbnail, and the call is forwarded to the app's image.ImageLoader as a
 * file URI. Options set here stay in the singleton, so the most recent configure call decides how
 * the next picker screen behaves.
 */
package app.imagepicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import image.ImageLoader;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;

/**
 * @Responsibility: Manage ImagePicker options.
 * @Collaborators: {@link image.ImageLoader} handles image loading.
 */
public class ImagePickerLoader implements com.lzy.imagepicker.loader.ImageLoader {

    /**
     * Upper limit on images chosen in one multi-select session, applied on every configure call.
     */
    private static final int MAX_SELECT_COUNT = 9;
    private static final boolean DEFAULT_ENABLED = true;

    private boolean showCamera = DEFAULT_ENABLED;
    private boolean multiSelect = DEFAULT_ENABLED;
    private boolean cropEnabled = DEFAULT_ENABLED;
    private int cropWidth = 800;
    private int cropHeight = 800;
    private int outputWidth = 1000;
    private int outputHeight = 1000;

    /**
     * Entry point for subclasses such as the launcher; it only forwards all seven values unchanged
     * to applyOptions.
     */
    protected void configure(boolean showCamera, boolean multiSelect, boolean cropEnabled,
                             int cropWidth, int cropHeight, int outputWidth, int outputHeight) {
        applyOptions(showCamera, multiSelect, cropEnabled, cropWidth, cropHeight,
                outputWidth, outputHeight);
    }

    private void applyOptions(boolean showCamera, boolean multiSelect, boolean cropEnabled,
                              int cropWidth, int cropHeight, int outputWidth, int outputHeight) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Registering this object means the picker routes all image display through displayImage
        // below.
        imagePicker.setImageLoader(this);
        imagePicker.setShowCamera(showCamera);
        imagePicker.setMultiMode(multiSelect);
        imagePicker.setCrop(cropEnabled);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(MAX_SELECT_COUNT);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // The focus (crop frame) size and the output size are set separately, so a 800x800 frame
        // can still produce 1000x1000 output.
        imagePicker.setFocusWidth(cropWidth);
        imagePicker.setFocusHeight(cropHeight);
        imagePicker.setOutPutX(outputWidth);
        imagePicker.setOutPutY(outputHeight);
    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageLoader.getInstance().loadUri(activity, Uri.fromFile(new File(path)), imageView);
    }
}
