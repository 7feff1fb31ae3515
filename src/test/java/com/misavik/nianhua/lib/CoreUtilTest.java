/*
 * Checks app-wide helpers one at a time, each test arranging the state it needs through
 * Robolectric: mounted or removed storage, registered file system stats, or a main looper clock
 * advanced by hand. write makes zero-filled files of an exact size, so cache sizes can be
 * predicted to the byte. Where a test changes shared static or singleton state, such as
 * JsonUtil.logErrors, the cache or the stored user, it restores or clears that state before it
 * ends.
 */
package com.misavik.nianhua.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.JsonUtil;
import com.misavik.nianhua.util.ListenerCountDownTimer;
import com.misavik.nianhua.util.StorageUtil;
import com.misavik.nianhua.util.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.core.CacheManager;
import session.SessionManager;

/** CacheManager, JsonUtil, StorageUtil, ListenerCountDownTimer and the stored user. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

    private static File write(File dir, String name, int bytes) throws Exception {
        File file = new File(dir, name);
        // Parent directories are made first so names with a subfolder, such as img/a.bin, can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void cacheSizeCountsBothCachesAndIsClearedToZero() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        CacheManager cache = CacheManager.getInstance();
        // Clearing first removes whatever earlier runs left, so the total counts only the two
        // files below.
        cache.clearCache(context);
        File inner = write(context.getCacheDir(), "img/a.bin", 1536);
        File outer = write(context.getExternalCacheDir(), "b.bin", 512);
        // 1536 internal plus 512 external bytes is 2048, shown as 2.00K.
        assertEquals("2.00K", cache.getTotalCacheSize(context));
        cache.clearCache(context);
        assertFalse(inner.exists());
        assertFalse(outer.exists());
        // Both caches were emptied, and an empty cache reads 0K.
        assertEquals("0K", cache.getTotalCacheSize(context));

        // Under 1024 bytes the size still reads 0K. Larger sizes get two decimals and a unit
        // chosen by powers of 1024; for example, 1.5 × 1024² gives 1.50M.
        assertEquals("0K", cache.formatSize(1023));
        assertEquals("1.50M", cache.formatSize(1.5 * 1024 * 1024));
        assertEquals("3.25GB", cache.formatSize(3.25 * 1024 * 1024 * 1024));
        assertEquals("2.00TB", cache.formatSize(2.0 * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void jsonReadsAreTypedAndFallBackToTheDefault() {
        String json = "{\"id\":12,\"big\":12345678901,\"price\":9.5,\"name\":\"兰\",\"ok\":true,\"num\":\"7\","
                + "\"tags\":[\"a\",\"b\"],\"user\":{\"nick\":\"山茶\"}}";
        assertEquals(12, JsonUtil.optInt(json, "id", -1));
        // The string "7" is read as the int 7.
        assertEquals(7, JsonUtil.optInt(json, "num", -1));
        assertEquals(12345678901L, JsonUtil.optLong(json, "big", -1L));
        assertEquals(9.5, JsonUtil.optDouble(json, "price", 0d), 0);
        assertEquals("兰", JsonUtil.optString(json, "name", "?"));
        assertTrue(JsonUtil.optBoolean(json, "ok", false));
        assertArrayEquals(new String[] {"a", "b"}, JsonUtil.optStringArray(json, "tags", null));
        assertEquals(Arrays.asList("a", "b"), JsonUtil.optStringList(json, "tags", null));
        assertEquals("山茶", JsonUtil.optJSONObject(json, "user", null).optString("nick"));
        // The trailing keys form a path, user and then nick inside it, with ? as the default.
        assertEquals("山茶", JsonUtil.optString(json, "?", "user", "nick"));

        // logErrors is static and shared, so it is off only for the failing reads and is restored
        // in finally even if an assertion fails.
        JsonUtil.logErrors = false;
        try {
            assertEquals(-1, JsonUtil.optInt(json, "missing", -1));
            // A value that is not a number gives the default rather than an exception.
            assertEquals(-1, JsonUtil.optInt(json, "name", -1));
            assertEquals("?", JsonUtil.optString(json, "?", "user", "missing"));
            assertEquals("?", JsonUtil.optString("not json", "name", "?"));
            assertNull(JsonUtil.optStringList(json, "name", null));
            // A null object gives the default.
            assertFalse(JsonUtil.optBoolean((JSONObject) null, "ok", false));
        } finally {
            JsonUtil.logErrors = true;
        }
    }

    @Test
    public void storagePathAndFreeSpaceFollowTheMountState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = StorageUtil.getExternalStoragePath();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", path);
        assertTrue(StorageUtil.isExternalStorageAvailable());
        // Registers 100 blocks for the path, 20 free and 10 available; the free space reported is
        // the available count times BLOCK_SIZE.
        ShadowStatFs.registerStats(path, 100, 20, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, new StorageUtil().getAvailableStorageSize());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(StorageUtil.isExternalStorageMounted());
        // With storage removed, the path falls back to /sdcard/ and the free space is 0.
        assertEquals("/sdcard/", StorageUtil.getExternalStoragePath());
        assertEquals(0, new StorageUtil().getAvailableStorageSize());
    }

    @Test
    public void countdownTellsItsListenerEachTickAndTheEnd() {
        List<Long> ticks = new ArrayList<>();
        ListenerCountDownTimer timer = new ListenerCountDownTimer(3000, 1000);
        timer.setListener(new ListenerCountDownTimer.CountdownListener() {
            @Override
            public void onCountdownTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onCountdownFinished() {
                ticks.add(0L);
            }
        });
        timer.start();
        // Advancing the main looper by 3100 ms runs the ticks at 3000, 2000 and 1000 ms remaining
        // and then the finish call, which the listener records as 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(Arrays.asList(3000L, 2000L, 1000L, 0L), ticks);
    }

    @Test
    public void sessionStoresTheUserAndForgetsItWithTheToken() {
        User user = new User();
        user.setUid(42);
        // Chinese characters and an emoji check that the nickname comes back unchanged from
        // storage.
        user.setNickname("兰花 🌸");
        user.setSex("女");
        SessionManager.getInstance().saveUser(user);
        User back = SessionManager.getInstance().getUser();
        assertEquals(42, back.getUid());
        assertEquals("兰花 🌸", back.getNickname());
        // isFemale is read from the stored sex.
        assertTrue(back.isFemale());

        UserPreferences.getInstance().setToken("t-42");
        // An invalid token forgets both the stored user and the token.
        SessionManager.getInstance().onTokenInvalid();
        assertNull(SessionManager.getInstance().getUser());
        assertEquals("", UserPreferences.getInstance().getToken());

        SessionManager.getInstance().saveUser(user);
        // Saving null removes a stored user.
        SessionManager.getInstance().saveUser(null);
        assertNull(SessionManager.getInstance().getUser());
    }
}
