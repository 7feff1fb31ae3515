/*
 * Follows one user journey over the wallpaper tab against the test server. The grid loads its
 * first page, is refreshed and then paged, and a tapped item opens the pager screen at the same
 * position. Two wallpapers are then saved in turn. At the end the saved files are decoded and
 * compared in size and centre colour with the server's pictures, so the check covers which picture
 * each page downloaded, not just that a file appeared. The wallpaper directory is emptied first so
 * the file counts include only this test's files.
 */
package com.misavik.nianhua.content;

import static com.misavik.nianhua.TestEnv.text;
import static com.misavik.nianhua.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.WallPaperContainerUI;
import com.misavik.nianhua.ui.adapter.MyFragmentPagerAdapter;
import com.misavik.nianhua.ui.bean.BaseWallPaper;
import com.misavik.nianhua.util.AppConstants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallpapers: the grid, the pager of details loading their pictures, saving each to its own file after confirming. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void refreshedAndPagedGridOpensPagerWhoseWallpapersAreSavedEachToItsOwnFile() {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        TestEnv.selectTab(main, "wallpaper");
        GridView grid = main.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
        // Item 14 being a wallpaper means the first page of 15 (positions 0 to 14) is in, and at
        // least six children means rows have been laid out.
        waitFor(() -> grid.getItemAtPosition(14) instanceof BaseWallPaper && grid.getChildCount() >= 6);
        // pulled down, the grid shows page 1 (15 of 18, newest first) again, not twice
        View ptr = main.findViewById(R.id.list);
        TestEnv.pullDown(ptr);
        waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing());
        // Position 15 is still empty, so the refresh replaced page 1 rather than adding it a
        // second time.
        assertFalse(grid.getItemAtPosition(15) instanceof BaseWallPaper);
        // scrolled to its end, it appends page 2
        TestEnv.scrollToEnd(grid);
        // Page 2 brings the remaining three of 18, at positions 15 to 17.
        waitFor(() -> grid.getItemAtPosition(17) instanceof BaseWallPaper);
        // Newest first, so position 14 holds wallpaper 4.
        assertEquals(4, ((BaseWallPaper) grid.getItemAtPosition(14)).getId());
        // performItemClick takes the child view, whose index counts from the first visible
        // position; for example, position 14 with the first visible at 12 is child 2.
        grid.performItemClick(grid.getChildAt(14 - grid.getFirstVisiblePosition()), 14, 0);

        WallPaperContainerUI ui = TestEnv.follow(main, WallPaperContainerUI.class);
        ViewPager pager = ui.findViewById(R.id.viewpager);
        // The pager holds all 18 loaded wallpapers and opens at the tapped one.
        assertEquals(18, pager.getAdapter().getCount());
        assertEquals(14, pager.getCurrentItem());
        Fragment shown = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(14);
        waitFor(() -> shown.getView() != null
                && shown.getView().findViewById(R.id.llWallpaperInfo).isShown());
        View page = shown.getView();
        // the picture, faded in over the placeholder
        Drawable picture = ((ImageView) page.findViewById(R.id.iv_wall_pager)).getDrawable();
        // The image is a TransitionDrawable whose second layer is the picture loaded by Glide.
        assertTrue(((TransitionDrawable) picture).getDrawable(1) instanceof GlideDrawable);
        assertEquals("薰衣草", text(page, R.id.tv_wallpaper_title));
        assertEquals("一片紫色的田野", text(page, R.id.tv_wallpaper_info));
        // The progress bar is gone once the picture is in.
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
        // the neighbour page loads its own wallpaper
        View right = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(15).getView();
        // By default ViewPager keeps one page built on each side, so page 15 exists and fetches
        // its own wallpaper; an empty title means it has not arrived yet.
        waitFor(() -> !text(right, R.id.tv_wallpaper_title).isEmpty());
        assertEquals("向日葵", text(right, R.id.tv_wallpaper_title));

        File dir = new File(AppConstants.WALLPAPER_IMAGE_DIR);
        dir.mkdirs();
        // Emptying the directory means the waits below count only this test's files.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        page.findViewById(R.id.iv_right_image).performClick();
        assertEquals("确定下载壁纸到本地吗？",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_message));
        TestEnv.confirm(true);
        // Waits for a non-empty file as well as one entry, since the file can exist before its
        // bytes are written.
        waitFor(() -> dir.list().length == 1 && dir.listFiles()[0].length() > 0);
        assertEquals("图片下载成功，保存在" + AppConstants.WALLPAPER_IMAGE_DIR, ShadowToast.getTextOfLatestToast());
        File first = dir.listFiles()[0];
        // swiped to the next wallpaper and saved too, it gets its own file; the first stays
        pager.setCurrentItem(15);
        right.findViewById(R.id.iv_right_image).performClick();
        TestEnv.confirm(true);
        waitFor(() -> dir.list().length == 2);
        // listFiles has no set order, so the second file is whichever entry is not the first.
        File second = dir.listFiles()[dir.listFiles()[0].equals(first) ? 1 : 0];
        waitFor(() -> second.length() > 0);
        // the server's pictures, 360 x 640: wallpaper 4 lavender #B7A6D6, wallpaper 3 sunflower #F9D56E
        assertPicture(first, 0xB7A6D6);
        assertPicture(second, 0xF9D56E);
        assertTrue(first.delete() && second.delete());
    }

    private static void assertPicture(File file, int rgb) {
        Bitmap stored = BitmapFactory.decodeFile(file.getPath());
        assertEquals(360, stored.getWidth());
        assertEquals(640, stored.getHeight());
        int px = stored.getPixel(180, 320);
        // The sum of the absolute channel differences at the centre pixel must be under 12. For
        // example, differences of 3, 4 and 4 sum to 11 and pass, while 4 in every channel sums to
        // 12 and fails.
        assertTrue(Math.abs(Color.red(px) - Color.red(rgb)) + Math.abs(Color.green(px) - Color.green(rgb))
                + Math.abs(Color.blue(px) - Color.blue(rgb)) < 12);
    }
}
