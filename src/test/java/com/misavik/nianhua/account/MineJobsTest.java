/*
 * Robolectric tests of MainUI's mine tab, run against the server TestEnv starts. setUp invalidates
 * the session token, so each test starts logged out unless it calls TestEnv.loginAs. openMine
 * builds MainUI through its whole lifecycle and selects the "mine" tab. tap clicks a view and
 * reads which activity the click started from Robolectric's queue of started intents. The tests
 * cover the login prompt and the entries that redirect to login, the profile and its refresh on
 * resume, and the update download with its progress notification.
 */
package com.misavik.nianhua.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.AboutUI;
import com.misavik.nianhua.ui.AccountManagerUI;
import com.misavik.nianhua.ui.ActiveCenterUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.MessageUI;
import com.misavik.nianhua.ui.MyAppraiseUI;
import com.misavik.nianhua.ui.MyCollectionUI;
import com.misavik.nianhua.ui.SystemSettingUI;
import com.misavik.nianhua.util.AppConstants;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import session.SessionManager;

/** The mine tab: profile or login prompt, its entries, and the version update. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void setUp() {
        TestEnv.server();
        // Clears any user stored by an earlier test in the same process; a test that needs a user
        // logs in after this.
        SessionManager.getInstance().onTokenInvalid();
    }

    private static ActivityController<MainUI> openMine() {
        // setup() runs create, start, resume and visible, so the tab's views exist before the tab
        // is switched.
        ActivityController<MainUI> main = Robolectric.buildActivity(MainUI.class).setup();
        TestEnv.selectTab(main.get(), "mine");
        return main;
    }

    /** Taps the view and returns the screen it opened. */
    private static String tap(MainUI main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call sees only what
        // its own click started; a click that starts nothing makes this throw a
        // NullPointerException.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsLoginPromptAndEntriesAskForLogin() {
        MainUI main = openMine().get();
        // With no user, opening the app starts LoginUI straight away; reading that intent here
        // drains it so the taps below read their own.
        assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录 / 注册", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_note).getVisibility());
        // Each of these entries needs a user, so every tap lands on LoginUI instead of its own
        // screen.
        for (int id : new int[] {R.id.rlMyCollect, R.id.rlMyNote, R.id.rlMyMessage, R.id.rlActive, R.id.user_avatar}) {
            assertEquals(LoginUI.class.getName(), tap(main, id));
        }
        assertEquals(SystemSettingUI.class.getName(), tap(main, R.id.rlSysSetting));
        assertEquals(AboutUI.class.getName(), tap(main, R.id.rlAbout));
    }

    @Test
    public void loggedInShowsProfileAndEachEntryOpensItsScreenThenLogoutAndLoginOnTheSameTab() {
        // The server's record for the token that loginAs(2) returns is the profile the tab is
        // expected to show.
        JsonObject seed = TestEnv.server().userByToken(TestEnv.loginAs(2));
        ActivityController<MainUI> mine = openMine();
        MainUI main = mine.get();
        TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
        assertEquals(seed.get("nickname").getAsString(), nickname.getText().toString());
        // This checks the seed itself, because the male icon asserted next is only right for a
        // male user.
        assertEquals("男", seed.get("sex").getAsString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, so the sex icon sits after
        // the nickname.
        assertEquals(R.mipmap.img_male, shadowOf(nickname.getCompoundDrawables()[2]).getCreatedFromResId());
        ImageView avatar = (ImageView) main.findViewById(R.id.user_avatar);
        // Glide loads the avatar off the main thread, so the looper is run until the image is
        // shown, for up to 5000 ms.
        TestEnv.idleUntil(() -> TestEnv.glideShown(avatar), 5000);

        assertEquals(MyCollectionUI.class.getName(), tap(main, R.id.rlMyCollect));
        assertEquals(MyAppraiseUI.class.getName(), tap(main, R.id.rlMyNote));
        assertEquals(MessageUI.class.getName(), tap(main, R.id.rlMyMessage));
        assertEquals(ActiveCenterUI.class.getName(), tap(main, R.id.rlActive));
        assertEquals(AccountManagerUI.class.getName(), tap(main, R.id.user_avatar));

        // logged out on the account screen, then back on the tab: the default avatar, no note
        SessionManager.getInstance().clearUser();
        // The tab reads the session when it resumes, so a pause and resume stands in for coming
        // back from another screen.
        mine.pause().resume();
        assertEquals(R.mipmap.default_avarta, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.tv_note).getVisibility());
        // a login, then back on the tab: the user's avatar and the note
        TestEnv.loginAs(2);
        mine.pause().resume();
        // The user's avatar comes through Glide again, so the test waits before checking the note.
        TestEnv.idleUntil(() -> TestEnv.glideShown(avatar), 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_note).getVisibility());
    }

    @Test
    public void updateDownloadsNewerVersionWithProgressNotification() {
        MainUI main = openMine().get();
        // setUp left the session logged out, so the update entry works without a user.
        main.findViewById(R.id.rlUpdate).performClick();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download runs asynchronously; its first notification shows that it has begun, and
        // only then is the toast checked.
        TestEnv.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000);
        assertEquals("发现新版本，开始下载", ShadowToast.getTextOfLatestToast());
        // The whole download gets 10000 ms. Its title is read from the notification's own view.
        TestEnv.idleUntil(() -> "下载完成，点击打开文件".equals(text(main, nm, R.id.tv_download_title)), 10000);
        assertEquals("100%", text(main, nm, R.id.tv_download_progress));

        // The file name comes from the server's newer version, and the expected length is the size
        // of what it serves.
        File apk = new File(AppConstants.APK_DIR, "nianhua-3.apk");
        assertEquals(262144, apk.length());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(n.contentIntent);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(apk.getAbsolutePath(), open.getData().getPath());
        // Removes the downloaded file so that later runs start without it.
        assertTrue(apk.delete());
    }

    /** A text of the download notification as the status bar shows it. */
    private static String text(Context context, NotificationManager nm, int id) {
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // contentView is a RemoteViews. Applying it with no parent inflates the layout, so its
        // texts are read as rendered.
        View shown = n.contentView.apply(context, null);
        return ((TextView) shown.findViewById(id)).getText().toString();
    }
}
