/*
 * Tests of UpdateService's start command against the test server. startUpdateService creates the
 * service and delivers one start command. That work finishes asynchronously, so each test polls
 * with TestEnv.idleUntil. One test checks that the stored user is replaced by the server's copy,
 * then cleared once its token has expired. The other checks that a start picture newer than the
 * stored guide time is saved and shown by GuideUI, which then moves on to MainUI.
 */
package com.misavik.nianhua.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.GuideUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.service.UpdateService;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.UserPreferences;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.SessionManager;

/** UpdateService at start-up: the stored user refreshed or cleared, a newer start picture saved. */
@RunWith(RobolectricTestRunner.class)
public class StartupRefreshTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    private static void startUpdateService() {
        // Flags 0 and start id 1 make one fresh start, as at launch.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
    }

    @Test
    public void storedUserIsRefreshedAndClearedWhenTokenOverdue() throws Exception {
        // The local copy of the user keeps the nickname it had at login, which the server then
        // changes.
        String token = TestEnv.loginAs(TestEnv.registerUser("启动前"));
        // the nickname was changed elsewhere (another device) since the user was stored here
        TestEnv.post("update_nickname", Map.of("token", token, "nickname", "启动后"));
        UserPreferences.getInstance().setGuideTime(1716249600L); // the start picture is up to date

        startUpdateService();
        // The stored user changes only when the service's refresh lands, so the nickname is
        // polled.
        TestEnv.idleUntil(() -> "启动后".equals(SessionManager.getInstance().getUser().getNickname()), 5000);

        // The same stored token is now rejected, so the second start must clear the local user.
        TestEnv.server().expireToken(token);
        startUpdateService();
        TestEnv.idleUntil(() -> SessionManager.getInstance().getUser() == null, 5000);
        // After expiry the server no longer maps the token to any user.
        assertNull(TestEnv.server().userByToken(token));
    }

    @Test
    public void newerStartPictureIsSavedAndShownByTheGuide() {
        File guide = new File(AppConstants.BOOT_IMAGE_DIR, AppConstants.GUIDE_IMAGE_NAME);
        // The file is deleted first, so isFile below turns true only once the service has written
        // it.
        guide.delete();
        // One second older than the server's picture time, so the server's picture counts as
        // newer; after saving it the service stores the server's time.
        UserPreferences.getInstance().setGuideTime(1716249600L - 1);
        startUpdateService();
        TestEnv.idleUntil(guide::isFile, 5000);
        assertEquals(1716249600L, UserPreferences.getInstance().getGuideTime());

        GuideUI ui = Robolectric.buildActivity(GuideUI.class).setup().get();
        // Half of the guide's delay has passed, so the picture is checked while it is still on
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the guide waits 2 s
        Bitmap shown = ((BitmapDrawable) ((ImageView) ui.findViewById(R.id.ivStart)).getDrawable()).getBitmap();
        // the server's first start picture is a solid #9CC98E
        int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The summed channel distance from 9C C9 8E may be up to 11, which allows for drift when
        // the saved image is decoded.
        assertTrue(Math.abs(Color.red(px) - 0x9C) + Math.abs(Color.green(px) - 0xC9) + Math.abs(Color.blue(px) - 0x8E) < 12);
        // 1000 + 1100 ms is past the guide's 2 s wait, so it has started MainUI by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        guide.delete();
    }
}
