/*
 * Drives the settings and about screens under Robolectric and checks what they show and do. Each
 * test opens a screen, idles the main looper so posted work finishes, then reads or clicks its
 * views. The push test follows the push service through the shadow application's queues of started
 * and stopped services, which pushService empties on each call, so each check sees only what
 * happened since the last one. The cache test writes a file into the cache dir, then checks its
 * size on screen and that only a confirmed dialog deletes it.
 */
package com.misavik.nianhua.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.push.SubPushService;
import com.misavik.nianhua.ui.AboutUI;
import com.misavik.nianhua.ui.SystemSettingUI;
import com.misavik.nianhua.util.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Settings (push switch, version, cache) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    private Application app;

    @Before
    public void setUp() {
        TestEnv.server();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity openSettings() {
        Activity ui = Robolectric.buildActivity(SystemSettingUI.class).setup().get();
        // Runs the work the screen posted while starting, so the views hold their final text
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return ui;
    }

    private static String text(Activity ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    /** Forgets the services started / stopped so far, returns whether the push service is among them. */
    private boolean pushService(boolean started) {
        ShadowApplication sa = shadowOf(app);
        boolean found = false;
        // Each getNext call takes one intent off the queue until it returns null, so the queue is
        // empty afterwards.
        for (Intent i; (i = started ? sa.getNextStartedService() : sa.getNextStoppedService()) != null; ) {
            // Uses |= rather than returning at the first match so the loop keeps draining; a
            // leftover intent would make a later check see a stale start or stop.
            found |= i.getComponent().getClassName().equals(SubPushService.class.getName());
        }
        return found;
    }

    @Test
    public void pushSwitchTurnsPushOffAndOnAndIsKept() {
        Activity ui = openSettings();
        assertTrue(pushService(true)); // push is on: the screen's start started it
        ui.findViewById(R.id.switch_trace).performClick();
        assertFalse(UserPreferences.getInstance().isPushEnabled());
        assertTrue(pushService(false));

        // kept: opened again, the screen starts no push and shows it off, so a tap turns it on
        ui = openSettings();
        // The push setting outlives the first screen: UserPreferences still has it off, so this
        // fresh screen starts no service.
        assertFalse(pushService(true));
        ui.findViewById(R.id.switch_trace).performClick();
        assertTrue(UserPreferences.getInstance().isPushEnabled());
        assertTrue(pushService(true));
    }

    @Test
    public void cacheSizeShownAndClearedOnlyAfterConfirming() throws Exception {
        // The file sits in a subfolder of the cache dir, so the shown size and the clearing must
        // both reach nested files.
        File file = new File(app.getCacheDir(), "pictures/p.bin");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5 * 1024]);
        }
        Activity ui = openSettings();
        assertEquals("v1.0.1", text(ui, R.id.tv_version));
        // The 5 * 1024 = 5120 bytes written above show as 5.00K; after clearing, the same view
        // shows 0K.
        assertEquals("5.00K", text(ui, R.id.tv_cache));

        ui.findViewById(R.id.rlCache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定清除缓存吗？", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText());
        TestEnv.confirm(false);
        // Cancelling closes the dialog but must leave both the file and the shown size as they
        // were.
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());
        assertEquals("5.00K", text(ui, R.id.tv_cache));

        ui.findViewById(R.id.rlCache).performClick();
        dialog = ShadowDialog.getLatestDialog();
        TestEnv.confirm(true);
        assertFalse(dialog.isShowing());
        assertFalse(file.exists());
        assertEquals("0K", text(ui, R.id.tv_cache));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity ui = Robolectric.buildActivity(AboutUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拈花", text(ui, R.id.tv_app_name));
        assertEquals("版本 1.0.1", text(ui, R.id.tv_about_version));
    }
}
