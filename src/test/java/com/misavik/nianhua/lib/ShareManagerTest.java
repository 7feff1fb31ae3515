/*
 * Checks the Intents that WeChatShareManager and QqShareManager start, read back from
 * Robolectric's record of started activities. It also checks that ImagePickerLauncher opens
 * ImageGridActivity with its picker options and routes the result back to the fragment that
 * started it. TestEnv sets up the target app before each share.
 */
package com.misavik.nianhua.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.imagepicker.ImagePickerLauncher;
import app.share.QqShareManager;
import app.share.WeChatShareManager;

/** What the share managers hand to WeChat / QQ (through the SDK stand-ins), and the picker's start. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * The WeChat share is recorded on the application's shadow. The QQ share and the picker are
     * started for a result, so they are read from the activity's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weChatGetsThePageTitleTextAndScene() {
        TestEnv.installWeChat();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeChatShareManager.getInstance().shareWebpage(activity, "http://127.0.0.1/share/article?id=1", "春天的花", true);
        // Each getNextStartedActivity call takes the next recorded Intent in order, so the second
        // call below gets the second share.
        Intent timeline = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", timeline.getPackage());
        assertEquals("http://127.0.0.1/share/article?id=1", timeline.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(app.getString(R.string.share_title), timeline.getStringExtra("_wxobject_title"));
        assertEquals("春天的花", timeline.getStringExtra("_wxobject_description"));
        // Only that thumbnail bytes are present is checked, not what they hold.
        assertNotNull(timeline.getByteArrayExtra("_wxobject_thumbdata"));
        // The boolean argument sets the scene: true gives 1 here and false gives 0 below.
        assertEquals(1, timeline.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        WeChatShareManager.getInstance().shareWebpage(activity, "http://127.0.0.1/share/appraise?id=2", "鉴定", false);
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void qqGetsTheAppsPageTitleAndSummary() {
        TestEnv.installApp(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").setType("text/plain"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QqShareManager.getInstance().shareToQQ(activity);
        // QQ's share is started for a result from the activity that was passed in, with
        // REQUEST_QQ_SHARE as the request code.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.tencent.connect.common.Constants.REQUEST_QQ_SHARE, sent.requestCode);
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        assertEquals(app.getString(R.string.qq_share_url), sent.intent.getStringExtra("targetUrl"));
        assertEquals(app.getString(R.string.share_title), sent.intent.getStringExtra("title"));
        assertEquals(app.getString(R.string.share_detail), sent.intent.getStringExtra("summary"));
    }

    /** A screen's fragment that starts the picker. */
    public static class PickingFragment extends Fragment {
        /**
         * The request code of the last result delivered to this fragment; 0 until one arrives.
         */
        int answered;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            answered = requestCode;
        }
    }

    @Test
    public void pickerStartsWithItsOptionsAndAnswersTheFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickingFragment fragment = new PickingFragment();
        // commitNow attaches the fragment at once, so it has a host before the picker is started
        // from it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "picking").commitNow();
        ImagePickerLauncher.getInstance().startPickerSmall(fragment);

        // The picker is started through the fragment, but the start is recorded on the host
        // activity's shadow.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), started.intent.getComponent().getClassName());
        ImagePicker picker = ImagePicker.getInstance();
        assertTrue(picker.isShowCamera());
        assertTrue(picker.isMultiMode());
        assertEquals(9, picker.getSelectLimit());
        // The launcher itself serves as the picker's ImageLoader.
        assertSame(ImagePickerLauncher.getInstance(), picker.getImageLoader());

        // The result goes to the host activity. The support FragmentActivity passes it on to the
        // fragment with the fragment's own request code restored.
        shadowOf(host).receiveResult(started.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent());
        assertEquals(ImagePickerLauncher.REQUEST_CODE, fragment.answered);
    }
}
