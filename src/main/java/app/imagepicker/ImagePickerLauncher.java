/*
 * Opens the image picker library's grid screen for a result, from either an Activity or a support
 * Fragment. Each entry point first calls the inherited configure method, which pushes options into
 * the shared ImagePicker singleton, and only then starts the screen. The small and large variants
 * differ only in the crop frame size (800x800 versus 1000x1000). In both, the camera is shown,
 * multi-select is on, cropping is off and output is 1000x1000. The caller must match REQUEST_CODE
 * in its own onActivityResult to pick up the selection.
 */
package app.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lzy.imagepicker.ui.ImageGridActivity;

public class ImagePickerLauncher extends ImagePickerLoader {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ImagePickerLauncher instance;

    /**
     * Request code passed to every startActivityForResult call here, so results from this picker
     * arrive tagged with 1.
     */
    public static final int REQUEST_CODE = 1;

    private static String storagePath;
    private static boolean multiSelect;
    private static boolean showCamera;
    private static int smallHeight;
    private static int smallWidth;
    private static int largeHeight;
    private static int largeWidth;
    private static int cropWidth;
    private static int cropHeight;
    private static boolean cropEnabled;

    public static ImagePickerLauncher getInstance() {
        if (null == instance) {
            instance = new ImagePickerLauncher();
        }
        return instance;
    }

    public void startPickerSmall(Activity act) {
        // Traced through configure: showCamera=true, multiSelect=true, cropEnabled=false, crop
        // frame 800x800, output 1000x1000.
        configure(true, true, false, 800, 800, 1000, 1000);
        Intent intent = new Intent(act, ImageGridActivity.class);
        act.startActivityForResult(intent, REQUEST_CODE);
    }

    public void startPickerSmall(Fragment fragment) {
        configure(true, true, false, 800, 800, 1000, 1000);
        final FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, ImageGridActivity.class);
        // Started through the fragment, so Android delivers the result to the fragment's
        // onActivityResult rather than the activity's.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void startPickerLarge(Activity act) {
        // Same as the small variant except that the crop frame is 1000x1000, matching the output
        // size.
        configure(true, true, false, 1000, 1000, 1000, 1000);
        Intent intent = new Intent(act, ImageGridActivity.class);
        act.startActivityForResult(intent, REQUEST_CODE);
    }

    public void startPickerLarge(Fragment fragment) {
        configure(true, true, false, 1000, 1000, 1000, 1000);
        final FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, ImageGridActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

}
