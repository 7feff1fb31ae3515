package com.misavik.nianhua.appraise;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.fragment.ArticleFrag;
import com.misavik.nianhua.ui.fragment.HomeFrag;
import com.misavik.nianhua.ui.fragment.MineFrag;
import com.misavik.nianhua.ui.fragment.WallpaperFrag;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Main screen: the four tabs switch their fragments, each kept; no login screen for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsSwitchTheirFragmentsAndKeepThem() {
        TestEnv.server();
        TestEnv.loginAs(1);
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity()); // logged in: no login screen on top

        FragmentManager fm = main.getSupportFragmentManager();
        Map<String, Class<?>> types = Map.of("home", HomeFrag.class, "wallpaper", WallpaperFrag.class,
                "article", ArticleFrag.class, "mine", MineFrag.class);
        Map<String, Fragment> made = new HashMap<>();
        for (String tag : new String[] {"home", "wallpaper", "article", "mine", "home", "mine"}) {
            TestEnv.selectTab(main, tag);
            Fragment shown = fm.findFragmentByTag(tag);
            assertTrue(types.get(tag).isInstance(shown) && shown.getView().isShown());
            made.putIfAbsent(tag, shown);
            assertSame(made.get(tag), shown); // shown again: the same fragment
            for (String other : types.keySet()) {
                Fragment f = fm.findFragmentByTag(other);
                // the others are detached (kept, not destroyed); a tab not shown yet has none
                assertTrue(other, f == shown || (made.containsKey(other) ? f.isDetached() : f == null));
            }
        }
    }
}
