/*
 * Tests of AppraiseInfoUI, opened with an "appraise_id" extra against the server's seeded
 * appraisals. open builds the activity and runs the main looper once. The details arrive
 * asynchronously, so tests wait until llAppraiseInfo has children before reading them. text and
 * rows read from whichever screen open built last. The tests cover a full appraisal, one with an
 * empty place, sharing, and an id the server does not know.
 */
package com.misavik.nianhua.appraise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.AppraiseInfoUI;
import com.misavik.nianhua.util.DateUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Appraisal info: photo, appraiser and time, place, name, description, the eight care rows, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the whole header is laid out
public class AppraiseInfoJobsTest {

    /**
     * Set by open; each test opens one screen.
     */
    private AppraiseInfoUI ui;

    @Before
    public void setUp() {
        TestEnv.server();
    }

    private void open(int id) {
        ui = Robolectric.buildActivity(AppraiseInfoUI.class,
                new Intent(RuntimeEnvironment.getApplication(), AppraiseInfoUI.class).putExtra("appraise_id", id))
                .setup().get();
        // Runs the work the screen posted during setup before the first reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    private LinearLayout rows() {
        // This can be null until the content is laid out, which is why every wait checks for null
        // first.
        return ui.findViewById(R.id.llAppraiseInfo);
    }

    @Test
    public void showsPhotoAppraiserPlaceNameAndTheEightCareRows() {
        open(1); // seed: 花间小径's 桂花 in 杭州市
        TestEnv.idleUntil(() -> rows() != null && rows().getChildCount() > 0, 5000);
        // The expected time goes through the app's own DateUtil with mode 3, so it follows that
        // format and not a fixed string.
        assertEquals("花间小径 鉴定于 " + DateUtil.formatTime(1715300600L, 3), text(R.id.tvUser));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tvLocation).getVisibility());
        assertEquals("杭州市", text(R.id.tvLocation));
        assertEquals("桂花", text(R.id.tv_name));
        assertEquals("鉴定结果：桂花", text(R.id.tv_appraise_name));
        assertEquals("\t木樨科木樨属常绿灌木或小乔木，花小而香气浓郁。", text(R.id.tv_appraiser_info));
        StringBuilder shown = new StringBuilder();
        // Each row's three texts are joined with spaces and end in a newline, so one comparison
        // checks the order and the content of all rows.
        for (int i = 0; i < rows().getChildCount(); i++) {
            View row = rows().getChildAt(i);
            for (int id : new int[] {R.id.tvGrowFlag, R.id.tvAppraiseGrow, R.id.tvGrowInfo}) {
                shown.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tvGrowInfo ? "\n" : " ");
            }
        }
        assertEquals("长 生长习性 \t\t喜温暖湿润和充足光照，适宜微酸性土壤。\n花 花期 \t\t花期9月至10月。\n"
                + "剪 修剪 \t\t花后修剪徒长枝和内膛枝，保持树冠通透。\n虫 病虫害 \t\t偶见红蜘蛛、介壳虫和褐斑病。\n"
                + "趣 趣味知识 \t\t是杭州市市花，中秋赏桂是传统习俗。\n低 最低耐寒区 \t\t7\n高 最高耐寒区 \t\t9\n"
                + "述 植物描述 \t\t木樨科木樨属常绿灌木或小乔木，花小而香气浓郁。\n", shown.toString());
        ImageView photo = ui.findViewById(R.id.ivAppraise);
        ImageView avatar = ui.findViewById(R.id.ivAvatar);
        TestEnv.idleUntil(() -> TestEnv.glideShown(photo) && TestEnv.glideShown(avatar), 5000);
    }

    @Test
    public void aPlaceLeftEmptyKeepsItsSpace() throws Exception {
        // another phone's appraisal, made without a city
        String token = TestEnv.server().issueToken(3);
        // The appraisal is made straight on the server with an empty area. The whole reply is
        // passed as the assertion message, so a failure shows what the server said.
        JsonObject made = TestEnv.post("start_appraise", Map.of("token", token, "x", 30.3, "y", 120.1, "area", "",
                "apply", "data:image/png;base64,iVBORw0KGgo="));
        assertEquals(made.toString(), "20000", made.get("code").getAsString());
        int id = made.getAsJsonObject("data").get("apply_id").getAsInt();
        // Saving knowledge 6 gives the appraisal a result, so the info screen has its eight rows
        // to show.
        JsonObject saved = TestEnv.post("save_appraise_result", Map.of("token", token, "apply_id", id, "knowledge_id", 6));
        assertEquals(saved.toString(), "20000", saved.get("code").getAsString());
        open(id);
        TestEnv.idleUntil(() -> rows() != null && rows().getChildCount() == 8, 5000);
        assertEquals("菊花", text(R.id.tv_name));
        // INVISIBLE, not GONE: the empty place still takes up its room in the layout.
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.tvLocation).getVisibility());
    }

    @Test
    public void sharesToWeChatFriendsTimelineAndSms() {
        TestEnv.installWeChat();
        open(2);
        TestEnv.idleUntil(() -> rows() != null && rows().getChildCount() == 8, 5000);
        // The share page is built from the API base by swapping "/api/" for the share path with id
        // 2.
        String page = TestEnv.server().baseUrl().replace("/api/", "/share/appraise?id=2");
        // Of the intents returned, this test reads the third as the SMS one.
        Intent sms = TestEnv.shareEverywhere(ui, page)[2];
        assertEquals("我在拈花看到了有趣的内容，快来看看吧：" + page, sms.getStringExtra("sms_body"));
    }

    @Test
    public void anUnknownAppraisalClosesWithTheServersMessage() {
        open(99999);
        // The server answers with an error, so the screen closes itself; the wait polls
        // isFinishing.
        TestEnv.idleUntil(() -> ui.isFinishing(), 5000);
        assertEquals("鉴定不存在", ShadowToast.getTextOfLatestToast());
    }
}
