/*
 * Drives MyAppraiseUI against the test server: it lists a user's appraisal applies, opens one,
 * pages with load-more, and handles an expired token. rowOf finds a row's view by apply id. tap
 * sends a down and up pair and waits long enough for the list to perform the click. TestEnv's
 * helpers scroll, pull down and wait for the screen. The paging test gives a user 16 applies: the
 * first load shows 15, the second page adds one, and the third is empty.
 */
package com.misavik.nianhua.personal;

import static com.misavik.nianhua.TestEnv.rows;
import static com.misavik.nianhua.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.AppraiseInfoUI;
import com.misavik.nianhua.ui.MyAppraiseUI;
import com.misavik.nianhua.ui.bean.Appraise;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My appraisals: the user's applies listed; a finished one opens its info, a waiting one nothing. */
@RunWith(RobolectricTestRunner.class)
public class MyAppraiseJobsTest {

    @Before
    public void setUp() {
        // Starts the shared server before any test logs in.
        TestEnv.server();
    }

    private static View rowOf(ListView list, int id) {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof Appraise && ((Appraise) item).getId() == id) {
                // Adapter positions are turned into indexes of visible children; this is null for
                // a row that is off the screen.
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static void tap(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down, at the same point, so the list reads a tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // the list clicks the row once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void listShowsAppliesAndOnlyFinishedOneOpensInfo() {
        // seed: uid 1 applied 1 (桂花, finished), 4 (finished) and 7 (still waiting)
        TestEnv.loginAs(1);
        MyAppraiseUI ui = Robolectric.buildActivity(MyAppraiseUI.class).setup().get();
        ListView list = (ListView) ui.findViewById(android.R.id.list);
        TestEnv.idleUntil(() -> rowOf(list, 1) != null && rowOf(list, 7) != null, 5000);

        View finished = rowOf(list, 1);
        assertEquals("桂花", text(finished, R.id.tv_appraise_title));
        assertEquals("杭州市", text(finished, R.id.tv_appraise_area));
        assertEquals("已鉴定", text(finished, R.id.tv_appraise_status));
        assertEquals("鉴定中", text(rowOf(list, 7), R.id.tv_appraise_status));

        tap(list, rowOf(list, 7));
        // null: tapping the waiting apply started no activity.
        assertNull(shadowOf(ui).getNextStartedActivity());

        tap(list, rowOf(list, 1));
        AppraiseInfoUI infoUi = TestEnv.follow(ui, AppraiseInfoUI.class);
        TextView name = (TextView) infoUi.findViewById(R.id.tv_name);
        // The info screen loads its data by itself, so the test waits for the name to show.
        TestEnv.idleUntil(() -> "桂花".contentEquals(name.getText()), 5000);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheServerHasNoMore() throws Exception {
        String token = TestEnv.loginAs(TestEnv.registerUser("多拍"));
        // 16 applies is one more than the 15 the first load shows.
        for (int i = 0; i < 16; i++) {
            TestEnv.post("start_appraise", Map.of("token", token, "x", 30.2, "y", 120.1, "apply", "data:image/png;base64,AAAA"));
        }
        MyAppraiseUI ui = Robolectric.buildActivity(MyAppraiseUI.class).setup().get();
        ListView list = (ListView) ui.findViewById(android.R.id.list);
        TestEnv.idleUntil(() -> rows(list) == 15, 5000);

        // with the network gone page 2 fails; back online, the next load-more asks for page 2 again
        TestEnv.unreachable("my_appraise_list", () -> {
            TestEnv.scrollToEnd(list);
            TestEnv.waitFor(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        });
        TestEnv.pullDown(list); // the user drags the list back a way, then to the end again
        TestEnv.scrollToEnd(list);
        TestEnv.idleUntil(() -> rows(list) == 16, 5000);
        // 16 distinct ids show that page 2 was added once, with no duplicate and nothing lost;
        // positions skip the header views.
        assertEquals(16, IntStream.range(0, 16)
                .map(p -> ((Appraise) list.getItemAtPosition(list.getHeaderViewsCount() + p)).getId()).distinct().count());
        // page 3 is empty: nothing is added and the footer no longer says it is loading
        TestEnv.scrollToEnd(list);
        // The footer is hidden once the empty page has been handled.
        TestEnv.waitFor(() -> !ui.findViewById(R.id.listview_footer_loading).isShown());
        assertEquals(16, rows(list));
    }

    @Test
    public void overdueTokenShowsRequestFailedAndEndsEachRefreshUntilTheNextLoads() {
        String token = TestEnv.loginAs(2);
        // The token is expired before the screen opens, so the first load is refused.
        TestEnv.server().expireToken(token);
        MyAppraiseUI ui = Robolectric.buildActivity(MyAppraiseUI.class).setup().get();
        TextView empty = (TextView) ui.findViewById(R.id.tvEmptyContent);
        TestEnv.idleUntil(() -> empty.getText().length() > 0, 5000);
        assertEquals("请求失败，请稍后重试", empty.getText().toString());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());

        // a pull is refused too and ends; logged in again, the next pull loads uid 2's applies
        View ptr = ui.findViewById(R.id.list);
        TestEnv.pullDown(ptr);
        // The refresh ends even though its request is refused.
        TestEnv.waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing());
        TestEnv.loginAs(2);
        TestEnv.pullDown(ptr);
        TestEnv.waitFor(() -> rows((ListView) ui.findViewById(android.R.id.list)) > 0);
    }
}
