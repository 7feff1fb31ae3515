/*
 * Robolectric test of the app's start: GuideUI, once the main looper's clock moves 2.1 s, starts
 * UpdateService and MainUI and finishes. MainUI, built from that same Intent, has the home,
 * wallpaper, article and mine tabs. It opens LoginUI on top because no session exists, and shows a
 * HomeFrag under the "home" tag once that tab is selected.
 */
package com.misavik.nianhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.misavik.nianhua.ui.GuideUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.fragment.HomeFrag;
import com.misavik.nianhua.ui.service.UpdateService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Starts the shared API server once per JVM and sets the system properties the app reads
        // its base URLs from.
        TestEnv.server();
    }

    @Test
    public void guideOpensMainWithFourTabsAndCloses() {
        ActivityController<GuideUI> guide = Robolectric.buildActivity(GuideUI.class).setup();
        // Runs every main-looper task due within the next 2.1 s, including posts delayed up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        boolean updateStarted = false;
        // Drains the whole queue of started services, since UpdateService need not come first.
        for (Intent s; (s = shadowOf(guide.get()).getNextStartedService()) != null; ) {
            updateStarted |= s.getComponent().getClassName().equals(UpdateService.class.getName());
        }
        assertTrue(updateStarted);
        Intent next = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(MainUI.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.get().isFinishing());

        MainUI main = Robolectric.buildActivity(MainUI.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        for (String tag : new String[] {"home", "wallpaper", "article", "mine"}) {
            assertNotNull(shadowOf(tabHost).getSpecByTag(tag));
        }
        // nobody is logged in: the login screen opens on top
        assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestEnv.selectTab(main, "home");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFrag);
    }
}
