/*
 * Drives the actives and notices screens the way a user does. Each test starts the main screen
 * logged in as user 1 against the test server, opens the mine tab, taps an entry and follows the
 * activity that tap starts. The list tests wait until the server's rows are adapted and drawn
 * before reading any text. They then tap one row and check the detail screen it opens. A direct
 * start with an unknown active id checks that the server's error text reaches a toast while the
 * screen stays open.
 */
package com.misavik.nianhua.content;

import static com.misavik.nianhua.TestEnv.follow;
import static com.misavik.nianhua.TestEnv.row;
import static com.misavik.nianhua.TestEnv.rows;
import static com.misavik.nianhua.TestEnv.text;
import static com.misavik.nianhua.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.ActiveCenterUI;
import com.misavik.nianhua.ui.ActiveDetailUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.MessageDetailUI;
import com.misavik.nianhua.ui.MessageUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Actives and notices, opened from the mine tab: their lists and one of each opened. */
@RunWith(RobolectricTestRunner.class)
public class ActiveAndNoticeJobsTest {

    @Before
    public void setUp() {
        // Every test here runs as user 1 on the test server, so the mine tab entries open with
        // that session.
        TestEnv.server();
        TestEnv.loginAs(1);
    }

    /** Taps an entry of the mine tab and starts the screen it opens. */
    private static <T extends Activity> T fromMine(int entry, Class<T> screen) {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        TestEnv.selectTab(main, "mine");
        main.findViewById(entry).performClick();
        return follow(main, screen);
    }

    @Test
    public void activeListOpensDetailWithPictureAndContent() {
        ActiveCenterUI center = fromMine(R.id.rlActive, ActiveCenterUI.class);
        ListView list = center.findViewById(android.R.id.list);
        // The server has three actives. Waiting for row 0 as well as the count makes sure the
        // first row's views exist before its title is read.
        waitFor(() -> rows(list) == 3 && row(list, 0) != null);
        assertEquals("识花达人挑战", text(row(list, 0), R.id.tv_active_title));
        // the user scrolls down to the oldest one and taps it
        list.setSelection(list.getHeaderViewsCount() + 2);
        waitFor(() -> row(list, 2) != null);
        assertEquals("上传你拍的春花", text(row(list, 2), R.id.tv_active_sub_title));
        row(list, 2).performClick();

        ActiveDetailUI detail = follow(center, ActiveDetailUI.class);
        ImageView pic = detail.findViewById(R.id.ivPic);
        waitFor(() -> pic.getDrawable() instanceof GlideDrawable);
        assertEquals("春日赏花打卡", text(detail.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("上传你拍的春花", text(detail.getWindow().getDecorView(), R.id.tvSubTitle));
        assertEquals("活动期间上传春季花卉照片并完成鉴定，即可参与评选。\n优秀作品将展示在首页。",
                text(detail.getWindow().getDecorView(), R.id.tvContent));
    }

    @Test
    public void unknownActiveShowsServerMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDetailUI.class).putExtra("active_id", 99);
        ActiveDetailUI detail = Robolectric.buildActivity(ActiveDetailUI.class, intent).setup().get();
        waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike an unknown article, which closes its screen, an unknown active only shows the
        // server's message and leaves the screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void noticeListOpensNoticeWithTitleAndText() {
        MessageUI notices = fromMine(R.id.rlMyMessage, MessageUI.class);
        ListView list = notices.findViewById(android.R.id.list);
        // Waiting for row 2 as well as the count makes sure the oldest notice's view exists before
        // any row is read.
        waitFor(() -> rows(list) == 3 && row(list, 2) != null);
        // notices only, newest first, with their dates
        assertEquals("服务维护通知", text(row(list, 0), R.id.tv_message_item_title));
        assertEquals("欢迎使用", text(row(list, 2), R.id.tv_message_item_title));
        // The time reads as year-month-day hour:minute, and the pattern accepts either of two
        // adjacent days.
        assertTrue(text(row(list, 0), R.id.tv_message_item_time).matches("2024-05-2[01] \\d\\d:\\d\\d"));
        // Row 1 is the middle notice, whose title and text the detail must show.
        row(list, 1).performClick();

        MessageDetailUI detail = follow(notices, MessageDetailUI.class);
        assertEquals("版本更新", text(detail.getWindow().getDecorView(), R.id.tv_message_title));
        assertEquals("新版本优化了地图和鉴定页面，欢迎升级体验。", text(detail.getWindow().getDecorView(), R.id.tv_message));
    }
}
