/*
 * Drives MyCollectionUI against the test server for user UID and article AID. setUp logs in and
 * makes sure the article is a favourite, first recording whether it already was, so tearDown can
 * put the server's list back. Tests open the screen and wait until the list has as many rows as
 * the server has favourites. They then act through real touch events: a tap opens ArticleDetailUI,
 * and a left swipe followed by a tap on the delete button removes the favourite. Other tests
 * expire the token before deleting, or log in a user with no favourites.
 */
package com.misavik.nianhua.personal;

import static com.misavik.nianhua.TestEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.ArticleDetailUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.MyCollectionUI;
import com.misavik.nianhua.ui.bean.Article;
import com.misavik.nianhua.util.UserPreferences;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Collections: the user's favourites listed, one opened, one swiped aside and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {
    private static final int UID = 3;
    /**
     * The article whose row is checked below for the title 认识常见的观赏花卉.
     */
    private static final int AID = 6;

    private String token;
    /**
     * Whether AID was already a favourite before setUp added it.
     */
    private boolean had;
    private MyCollectionUI ui;
    private ListView list;

    /** What the user did before, through the server's own API. */
    private static void favourite(String call, String token) throws Exception {
        TestEnv.post(call, Map.of("token", token, "aid", AID));
    }

    private void open() {
        ui = Robolectric.buildActivity(MyCollectionUI.class).setup().get();
        list = (ListView) ui.findViewById(android.R.id.list);
    }

    @Before
    public void setUp() throws Exception {
        token = TestEnv.loginAs(UID);
        // Read before the add below, since afterwards it would always be true.
        had = TestEnv.server().favourites(UID).contains(AID);
        favourite("add_collection", token);
    }

    @After
    public void tearDown() throws Exception {
        // the server's favourites of UID as they were
        favourite(had ? "add_collection" : "delete_colletion", TestEnv.server().issueToken(UID));
    }

    /** The row showing article AID, or null. */
    private View row() {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof Article && ((Article) item).getAid() == AID) {
                // getChildAt counts only visible children, so the adapter position is offset by
                // the first visible one: position 5 with 3 first visible is child 2. This is null
                // too when the row is off the screen.
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** A touch on the list, handled before the next one comes. */
    private void touch(int action, float x, float y) {
        TestEnv.touch(list, action, x, y);
        // Idling after each event lets the list handle it before the next one arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A left swipe across the row, then a tap where the delete button shows. */
    private void swipeAndTapDelete(View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts at 90% of the width. Ten moves of 6% each end it at 30%, and the finger
        // lifts at 90% − 60% = 30%.
        float x = list.getWidth() * 0.9f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.06f, y);
        }
        touch(MotionEvent.ACTION_UP, x - list.getWidth() * 0.6f, y);
        // 300 ms lets the row finish sliding before the delete button is checked and its position
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View delete = row.findViewById(R.id.btn_article_delete);
        assertTrue(delete.isShown());
        // Adds the back view's left to the delete button's left and half its width, giving the
        // button's centre in list coordinates.
        x = row.findViewById(R.id.back).getLeft() + delete.getLeft() + delete.getWidth() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void openListed() {
        open();
        int count = TestEnv.server().favourites(UID).size();
        // Waits both for every server favourite to be listed and for AID's row to be on screen.
        TestEnv.idleUntil(() -> rows(list) == count && row() != null, 5000);
    }

    @Test
    public void favouriteOpensDetailAndSwipeDeleteRemovesIt() {
        openListed();
        int before = rows(list);
        View row = row();
        assertEquals("认识常见的观赏花卉", ((TextView) row.findViewById(R.id.tv_article_title)).getText());

        float y = row.getTop() + row.getHeight() / 2f;
        // A down and an up at one point, with no move between them, make a tap that opens the
        // article.
        touch(MotionEvent.ACTION_DOWN, list.getWidth() * 0.3f, y);
        touch(MotionEvent.ACTION_UP, list.getWidth() * 0.3f, y);
        ArticleDetailUI detailUi = TestEnv.follow(ui, ArticleDetailUI.class);
        WebView web = (WebView) detailUi.findViewById(R.id.webView);
        // The detail screen loads the server's share page for this article.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/share/article?id=" + AID));

        swipeAndTapDelete(row);
        TestEnv.idleUntil(() -> row() == null, 5000);
        assertFalse(TestEnv.server().favourites(UID).contains(AID));
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
        // The list loses exactly the one row.
        assertEquals(before - 1, rows(list));
    }

    @Test
    public void deleteRefusedByServerKeepsRow() {
        openListed();
        int before = rows(list);
        // From now on the server refuses this token, so the delete request fails.
        TestEnv.server().expireToken(token);
        swipeAndTapDelete(row());
        TestEnv.idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The server still has the favourite and the row stays.
        assertTrue(TestEnv.server().favourites(UID).contains(AID));
        assertEquals(before, rows(list));
        // the token is forgotten, so is the user: the home tab's photo button asks for a login
        assertEquals("", UserPreferences.getInstance().getToken());
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        TestEnv.selectTab(main, "home");
        // Clears the activities started so far, so the next one read comes from the click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.iv_photo).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutFavouritesIsToldSo() throws Exception {
        // A QQ login with an id not used elsewhere gives a user that has no favourites.
        JsonObject login = TestEnv.post("third_party_login", Map.of("oauth_type", "qq", "oauth_id", "no-favourites"));
        UserPreferences.getInstance().setToken(login.get("token").getAsString());
        open();
        TextView empty = (TextView) ui.findViewById(R.id.tvEmptyContent);
        TestEnv.idleUntil(() -> empty.getText().length() > 0, 5000);
        assertEquals("您还没有收藏文章", empty.getText().toString());
        assertEquals(0, rows(list));
    }
}
