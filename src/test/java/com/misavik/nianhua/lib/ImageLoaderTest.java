/*
 * Exercises ImageLoader's avatar, rounded, no-network and banner loads through Glide against the
 * test server's images. Each load goes into an ImageView laid out at a known size in a bare
 * Activity. Each test starts a load, checks the placeholder that is set at once, then idles the
 * main looper through TestEnv.idleUntil until a loaded bitmap or the error drawable appears. resId
 * and shown read what a view displays now: the resource its drawable came from, or the bitmap at
 * the end of Glide's cross-fade.
 */
package com.misavik.nianhua.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import image.ImageLoader;

/**
 * ImageLoader through Glide against the server's pictures (an article's is 480x270, unknown ids
 * 404). Default (legacy) graphics draw no pixels: the transformations are checked by their shape.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private Activity activity;
    /**
     * Base URL of the server's pictures, taken from the API base URL by swapping /api/ for /img/.
     */
    private String img;

    @Before
    public void setUp() {
        img = TestEnv.server().baseUrl().replace("/api/", "/img/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Glide's lifecycle fragment joins the activity, as it has once a screen is up
        Glide.with(activity);
        // Runs the main-looper work that Glide.with queued, so its fragment is attached before any
        // test starts a load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView view() {
        // A 600x600 square, larger than the 480x270 test pictures in both directions.
        return view(600, 600);
    }

    /** An ImageView of that size on the screen, laid out, as in the app's layouts. */
    private ImageView view(int width, int height) {
        ImageView view = new ImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        // Each call replaces the activity's whole content, so a view from an earlier call in the
        // same test is taken off the screen.
        activity.setContentView(root);
        // The layout pass gives the view its size, which Glide needs before it can load at that
        // size.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static int resId(ImageView view) {
        // 0 when nothing is shown; otherwise the resource id that Robolectric recorded when the
        // drawable was inflated.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The loaded picture shown (after a cross-fade, its end layer), or null. */
    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            // Layer 1 is the one faded in, the loaded picture; layer 0 is what was shown before.
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        d = d == null ? null : d.getCurrent(); // unwraps Glide's SquaringDrawable
        // Placeholders and error images give null, so a poll for non-null waits for the real
        // picture.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void avatarIsCroppedToACircleOfTheShorterSideWithPlaceholderAndErrorImages() {
        ImageView avatar = view();
        ImageLoader.getInstance().loadAvatar(activity, img + "article/1.png", avatar);
        // The placeholder is already set when loadAvatar returns, before any network reply.
        assertEquals(R.drawable.page_loading, resId(avatar));
        TestEnv.idleUntil(() -> shown(avatar) != null, 15000);
        // A 480x270 source cropped to a circle of its shorter side gives a 270x270 bitmap.
        assertEquals(270, shown(avatar).getWidth());
        assertEquals(270, shown(avatar).getHeight());

        ImageView missing = view();
        // The server has no picture with this id and answers 404, so the load fails and the
        // default avatar is shown.
        ImageLoader.getInstance().loadAvatar(activity, img + "avatar/99999.png", missing);
        TestEnv.idleUntil(() -> resId(missing) == R.mipmap.default_avarta, 15000);
    }

    @Test
    public void roundedCornersKeepTheWholePicture() {
        ImageView view = view();
        ImageLoader.getInstance().loadEmptyPhotoRounded(activity, img + "article/2.png", view);
        TestEnv.idleUntil(() -> shown(view) != null, 15000);
        // The 600x600 view neither crops nor scales the picture: it stays at its source size of
        // 480x270.
        assertEquals(480, shown(view).getWidth());
        assertEquals(270, shown(view).getHeight());
    }

    @Test
    public void noNetworkAndBannerImagesShowWhileLoadingAndStayAfterAFailure() {
        ImageView flower = view();
        ImageLoader.getInstance().loadNoNetworkImage(activity, img + "active/99999.png", flower);
        assertEquals(R.mipmap.dialog_no_network_deadflower, resId(flower));
        Drawable loading = flower.getDrawable();
        // The error image is the same resource as the placeholder, so the resource id cannot show
        // that the load has finished; the test waits for a new drawable instance instead.
        TestEnv.idleUntil(() -> flower.getDrawable() != loading, 15000); // set again on failure
        assertEquals(R.mipmap.dialog_no_network_deadflower, resId(flower));

        ImageView banner = view();
        ImageLoader.getInstance().loadBanner(activity, img + "apply/99999.png", banner);
        assertEquals(R.mipmap.default_banner, resId(banner));
        Drawable bannerLoading = banner.getDrawable();
        TestEnv.idleUntil(() -> banner.getDrawable() != bannerLoading, 15000);
        assertEquals(R.mipmap.default_banner, resId(banner));

        // Centre-crop into 600x200: a 480x270 source scales by 600/480 = 1.25 to 600x337.5, then
        // the height is cut to 200.
        ImageView loaded = view(600, 200);
        ImageLoader.getInstance().loadBanner(activity, img + "article/3.png", loaded);
        assertEquals(R.mipmap.default_banner, resId(loaded));
        TestEnv.idleUntil(() -> shown(loaded) != null, 15000);
        // centre-cropped to fill the banner
        assertEquals(600, shown(loaded).getWidth());
        assertEquals(200, shown(loaded).getHeight());
    }
}
