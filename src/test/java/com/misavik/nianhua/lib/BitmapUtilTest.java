/*
 * Checks the bitmap helpers on pictures built by bands, whose three equal colour bands let single
 * pixels show where a crop came from and how each channel was weighed. Files go to a directory on
 * external storage that setUp marks as mounted. Band pictures are written through saveAsPng and
 * read back to test the sampled decodes. JPEG and guide image saving are checked by decoding what
 * was stored and by the toasts shown.
 */
package com.misavik.nianhua.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;

import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.BitmapUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BitmapUtil's crops, grey scale, sampled decodes and saved files. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    private File dir;

    @Before
    public void setUp() {
        // External storage must report as mounted before any file is written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "bitmaputil");
        dir.mkdirs();
    }

    /** width x height, in three equal bands (red, green, blue) along its longer side. */
    private static Bitmap bands(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The band index is 0, 1 or 2 along the longer side: for width 30, x 0-9 is red,
                // 10-19 green and 20-29 blue; for a tall 12 x 36 picture, y decides instead.
                int along = width >= height ? x * 3 / width : y * 3 / height;
                bitmap.setPixel(x, y, colours[along]);
            }
        }
        return bitmap;
    }

    private static void assertGrey(int expected, int pixel) {
        assertEquals(0xFF, Color.alpha(pixel));
        for (int channel : new int[] {Color.red(pixel), Color.green(pixel), Color.blue(pixel)}) {
            // The pixel must be fully opaque, with each channel within 8 of expected.
            assertEquals(expected, channel, 8);
        }
    }

    private File png(String name, int width, int height) {
        File file = new File(dir, name);
        BitmapUtil.saveAsPng(bands(width, height), file.getPath());
        return file;
    }

    @Test
    public void cropsKeepTheCentreSquareAndGreyScaleWeighsTheChannels() {
        Bitmap wide = BitmapUtil.cropToSquare(bands(30, 10));
        assertEquals(10, wide.getWidth());
        assertEquals(10, wide.getHeight());
        // The centre 10 x 10 of a 30 x 10 picture is x 10 to 19, all green, so both corners are
        // green.
        assertEquals(Color.GREEN, wide.getPixel(0, 0));
        assertEquals(Color.GREEN, wide.getPixel(9, 9));
        // For 12 x 36 the centre square is y 12 to 23, the green band, so its top right corner is
        // green.
        assertEquals(Color.GREEN, BitmapUtil.cropToSquare(bands(12, 36)).getPixel(11, 0));

        Bitmap circle = BitmapUtil.toCircularBitmap(bands(30, 10));
        assertEquals(10, circle.getWidth());
        assertEquals(10, circle.getHeight());

        Bitmap grey = BitmapUtil.toGrayscale(bands(30, 10));
        assertEquals(30, grey.getWidth());
        // Weight times 255: 0.30 gives 76.5, 0.59 gives 150.45 and 0.11 gives 28.05, each within
        // the tolerance of 8.
        assertGrey(76, grey.getPixel(0, 5));   // 0.30 of red
        assertGrey(150, grey.getPixel(15, 5)); // 0.59 of green
        assertGrey(28, grey.getPixel(29, 5));  // 0.11 of blue
    }

    @Test
    public void largePicturesAreDecodedSampledDown() throws Exception {
        File photo = png("photo.png", 300, 200);
        BitmapFactory.Options bounds = BitmapUtil.readBounds(photo);
        assertEquals(300, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
        // the smaller of the two factors: 300/100 -> 3, 200/100 -> 2
        Bitmap scaled = BitmapUtil.loadScaledBitmap("file://" + photo.getPath(), 100, 100);
        assertEquals(150, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
        // near the size asked for, sampled by whole factors: 300/100 -> 3, 200/100 -> 2
        assertEquals(150, BitmapUtil.decodeScaledFile(photo, 100, 100).getWidth());

        // a photo turned on its side whose picture data is cut off: nothing to rotate
        File turned = new File(dir, "turned.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", turned);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] whole = Files.readAllBytes(turned.toPath());
        // In a JPEG the start marker and the first segment's marker take four bytes. Bytes 4 and 5
        // hold that segment's big-endian length, which counts those two bytes, so 4 + length is
        // where the EXIF segment ends and no picture data follows.
        Files.write(turned.toPath(), Arrays.copyOf(whole, 4 + ((whole[4] & 0xFF) << 8 | whole[5] & 0xFF))); // up to the EXIF block's end
        // Makes Robolectric's decoder return null for data it cannot read, so the cut-off file
        // fails to decode instead of yielding a picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(BitmapUtil.readRotatedBitmap(turned));

        // more than a million pixels: halved
        Bitmap large = BitmapUtil.decodeLargeImage(png("large.png", 1200, 1100).getPath());
        // 1200 x 1100 is 1,320,000 pixels, over a million, so both sides are halved.
        assertEquals(600, large.getWidth());
        assertEquals(550, large.getHeight());
    }

    @Test
    public void savesPngJpegAndGuideFiles() {
        File png = png("bands.png", 30, 10);
        Bitmap back = BitmapFactory.decodeFile(png.getPath());
        assertEquals(30, back.getWidth());
        // x 29 lies in the blue band, so the saved PNG kept its pixels.
        assertEquals(Color.BLUE, back.getPixel(29, 0));

        String target = new File(dir, "saved/here").getPath();
        BitmapUtil.saveJpeg(bands(30, 10), target, "pic.jpeg");
        assertEquals(30, BitmapFactory.decodeFile(target + "/pic.jpeg").getWidth());
        // The toast names the target directory, not the file.
        assertEquals("图片下载成功，保存在" + target, ShadowToast.getTextOfLatestToast());

        // the guide picture is saved quietly and read back by the start screen
        int toasts = ShadowToast.shownToastCount();
        BitmapUtil.saveGuideImage(bands(36, 64));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(64, BitmapUtil.loadGuideImage().getHeight());
        // The guide file lives in BOOT_IMAGE_DIR under GUIDE_IMAGE_NAME; once it is deleted,
        // loadGuideImage returns null.
        assertTrue(new File(AppConstants.BOOT_IMAGE_DIR, AppConstants.GUIDE_IMAGE_NAME).delete());
        assertNull(BitmapUtil.loadGuideImage());
    }
}
