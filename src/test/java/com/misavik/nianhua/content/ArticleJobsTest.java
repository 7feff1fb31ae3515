/*
 * Exercises the article list on the main screen and the article detail against the test server.
 * Detail tests go through start, which launches the detail with an article id, checks the share
 * page URL loaded into the WebView and reports that page as finished. openDetail then waits for
 * the given number of comment rows. Comment and favourite actions are checked both on screen and
 * in the server's stored comments and favourites: logged out, after login and after the token
 * expires. Sharing is checked through the intents sent to each target.
 */
package com.misavik.nianhua.content;

import static com.misavik.nianhua.TestEnv.confirm;
import static com.misavik.nianhua.TestEnv.row;
import static com.misavik.nianhua.TestEnv.rows;
import static com.misavik.nianhua.TestEnv.text;
import static com.misavik.nianhua.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.ArticleDetailUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.bean.Article;
import com.misavik.nianhua.util.UserPreferences;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import session.SessionManager;

/** Articles: the list, pull to refresh, the detail with its comments, favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    /** Opens the detail of article aid as the list does; the browser finishes the article's page. */
    private static ActivityController<ArticleDetailUI> start(int aid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailUI.class).putExtra("article_id", aid);
        ActivityController<ArticleDetailUI> c = Robolectric.buildActivity(ArticleDetailUI.class, intent).setup();
        // Runs the queued main-thread work so the page load has been issued before the WebView's
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = c.get().findViewById(R.id.webView);
        // The share page sits beside the API: a base URL ending in /api/ becomes
        // .../share/article?id= followed by the id, so article 3 loads .../share/article?id=3.
        assertEquals(TestEnv.server().baseUrl().replace("/api/", "/share/article?id=") + aid,
                shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test calls the page-finished callback itself
        // with the loaded URL; openDetail waits for comments only after this.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return c;
    }

    /** The detail of article aid once its comments show. */
    private static ActivityController<ArticleDetailUI> openDetail(int aid, int comments) {
        ActivityController<ArticleDetailUI> c = start(aid);
        ListView list = c.get().findViewById(android.R.id.list);
        // Waiting for the last expected row as well as the count means every comment row is drawn;
        // comments must be at least 1 here, since row comments - 1 is read.
        waitFor(() -> rows(list) == comments && row(list, comments - 1) != null);
        return c;
    }

    private static int iconRes(Activity a) {
        // Compares by the resource id the favourite icon's drawable was made from: ico_collect_nor
        // when not favoured, ico_collect_pre when favoured.
        return shadowOf(((ImageView) a.findViewById(R.id.ivCollection)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsServerArticlesRefreshesAndOpensDetail() {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        TestEnv.selectTab(main, "article");
        ListView list = main.findViewById(android.R.id.list);
        // The server has six articles. The first item sits after the list's header views, so its
        // position is getHeaderViewsCount().
        waitFor(() -> rows(list) == 6 && row(list, 1) != null);
        // newest first
        Article first = (Article) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(6, first.getId());
        assertEquals(first.getTitle(), text(row(list, 0), R.id.tv_article_title));

        // pull down from the top of the list
        View ptr = main.findViewById(R.id.list);
        TestEnv.pullDown(ptr);
        // A refresh replaces the items with new objects. The first item differing by identity
        // while still being id 6 shows the list was reloaded in place rather than appended to.
        waitFor(() -> rows(list) == 6 && list.getItemAtPosition(list.getHeaderViewsCount()) != first);
        assertEquals(6, ((Article) list.getItemAtPosition(list.getHeaderViewsCount())).getId());
        waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing());

        waitFor(() -> row(list, 1) != null);
        // The second row is article 5, the next newest after 6, and tapping it must start the
        // detail with that id.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailUI.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("article_id", 0));
    }

    @Test
    public void detailShowsCommentsAndPostsOneAfterLogin() {
        // Starts logged out, so both send and favourite must first lead to the login screen.
        SessionManager.getInstance().clearUser();
        ActivityController<ArticleDetailUI> c = openDetail(1, 2);
        ArticleDetailUI ui = c.get();
        assertTrue(ui.findViewById(R.id.llComment).isShown());
        ListView list = ui.findViewById(android.R.id.list);
        assertEquals("老园丁", text(row(list, 0), R.id.tv_comment_nickname));
        assertEquals(R.mipmap.ico_collect_nor, iconRes(ui));

        // nobody logged in: send and favourite open the login screen
        EditText input = ui.findViewById(R.id.etContent);
        input.setText("很实用");
        ui.findViewById(R.id.ivSend).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        ui.findViewById(R.id.ivCollection).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());

        // the user logs in there and comes back
        c.pause();
        TestEnv.loginAs(2);
        c.resume();
        // Counts the server's stored comments for article 1, so the new one is expected at index
        // before.
        int before = TestEnv.server().comments(1).size();
        input.setText("");
        ui.findViewById(R.id.ivSend).performClick();
        // Empty input is refused with a toast and stores nothing, as the count checked after the
        // next send is only before + 1.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("剪枝要趁早");
        ui.findViewById(R.id.ivSend).performClick();
        waitFor(() -> rows(list) == 3);
        assertNull(shadowOf(ui).getNextStartedActivity());
        assertEquals(before + 1, TestEnv.server().comments(1).size());
        assertEquals("剪枝要趁早", TestEnv.server().comments(1).get(before).get("content").getAsString());
        assertEquals(2, TestEnv.server().comments(1).get(before).get("uid").getAsInt());
        // The input is emptied once the post succeeds.
        assertEquals("", input.getText().toString());
        waitFor(() -> row(list, 2) != null);
        assertEquals("剪枝要趁早", text(row(list, 2), R.id.tv_comment_content));
        // The new row shows user 2's nickname, which here is the same as the first comment's.
        assertEquals("老园丁", text(row(list, 2), R.id.tv_comment_nickname));

        // the server no longer knows the token: nothing is stored, the user is told
        TestEnv.server().expireToken(UserPreferences.getInstance().getToken());
        input.setText("再来一条");
        ui.findViewById(R.id.ivSend).performClick();
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, TestEnv.server().comments(1).size());
        assertEquals(3, rows(list));
    }

    @Test
    public void unknownArticleClosesWithServerMessage() {
        ArticleDetailUI ui = start(99).get();
        // Article 99 is unknown to the server. start still checks the share URL, so the page loads
        // before the detail gets the server's message and finishes.
        waitFor(ui::isFinishing);
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteAndUnfavouriteAfterConfirming() {
        TestEnv.loginAs(2);
        ArticleDetailUI ui = openDetail(5, 1).get();
        // User 2 starts without article 5 among their favourites.
        assertFalse(TestEnv.server().favourites(2).contains(5));
        assertEquals(R.mipmap.ico_collect_nor, iconRes(ui));

        ui.findViewById(R.id.ivCollection).performClick();
        // Declining the dialog must send nothing. Idling for half a second gives any request time
        // to reach the server before the check.
        confirm(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(TestEnv.server().favourites(2).contains(5));

        ui.findViewById(R.id.ivCollection).performClick();
        confirm(true);
        // Each confirmed tap toggles the favourite. This one adds article 5 on the server and
        // turns the icon to ico_collect_pre; the next removes it and turns the icon back.
        waitFor(() -> iconRes(ui) == R.mipmap.ico_collect_pre);
        assertTrue(TestEnv.server().favourites(2).contains(5));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        ui.findViewById(R.id.ivCollection).performClick();
        confirm(true);
        waitFor(() -> iconRes(ui) == R.mipmap.ico_collect_nor);
        assertFalse(TestEnv.server().favourites(2).contains(5));
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToWeChatFriendsTimelineAndSms() {
        // The chat app is made to look installed so its two share targets are offered; the user is
        // logged out, since sharing works without a login.
        TestEnv.installWeChat();
        SessionManager.getInstance().clearUser();
        ArticleDetailUI ui = openDetail(3, 1).get();
        String page = TestEnv.server().baseUrl().replace("/api/", "/share/article?id=3");
        Intent[] sent = TestEnv.shareEverywhere(ui, page);
        // sent[0] and sent[1] are the two chat scenes and sent[2] is the SMS; each carries the
        // same text followed by the share page URL.
        for (int scene = 0; scene < 2; scene++) {
            assertEquals("我在拈花看到了有趣的内容，快来看看吧：" + page, sent[scene].getStringExtra("_wxobject_description"));
        }
        Intent sms = sent[2];
        // smsto: with no number leaves the recipient for the user to choose.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("我在拈花看到了有趣的内容，快来看看吧：" + page, sms.getStringExtra("sms_body"));
    }
}
