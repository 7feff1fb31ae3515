/*
 * Tests of AppraiseResponseUI, which is opened with the path of a picked photo. HostGeocoder
 * shadows Geocoder so that any position resolves to 杭州市. setUp logs in user 2, turns GPS on,
 * starts LocationInfo and feeds it a fix, then waits until the fix is stored, so every upload
 * carries a position and a city. open builds the screen for a photo that photo writes into the
 * cache. row finds a candidate by its name, and chosen reads its checkbox after running the
 * looper. The tests cover choosing and saving, a failed appraisal, and going back with a choice
 * made.
 */
package com.misavik.nianhua.appraise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.AppraiseInfoUI;
import com.misavik.nianhua.ui.AppraiseResponseUI;
import com.misavik.nianhua.ui.bean.LocationInfo;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Appraisal of a picked photo: upload with position and city, the candidates, choosing and saving, no result, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp", shadows = AppraiseJobsTest.HostGeocoder.class) // a tall screen: all rows laid out
public class AppraiseJobsTest {

    /** The device's geocoder: the fix is in 杭州市. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Returning true lets code that checks for a geocoder go on to call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored; every lookup gets one address whose
            // locality is 杭州市.
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return List.of(address);
        }
    }

    private AppraiseResponseUI ui;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        TestEnv.loginAs(2);
        LocationManager lm = Device.gpsOn();
        LocationInfo.getInstance().startLocation(); // as the home tab does
        Device.fix(lm, 30.2, 120.2); // its address: HostGeocoder
        // The exact comparison works because the value read back is the same double that was fed
        // in.
        TestEnv.idleUntil(() -> LocationInfo.getInstance().getLatitude() == 30.2, 5000);
    }

    private void open(String imgPath) {
        ui = Robolectric.buildActivity(AppraiseResponseUI.class,
                new Intent(RuntimeEnvironment.getApplication(), AppraiseResponseUI.class).putExtra("img_path", imgPath))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String photo() throws Exception {
        return Device.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png")).getPath();
    }

    private View row(String name) {
        // The candidates sit in the platform list inside the R.id.list view.
        ListView list = ui.findViewById(R.id.list).findViewById(android.R.id.list);
        // Only laid-out children are searched, which is why the class runs on a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tv_knowledge_name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private boolean chosen(String name) {
        // Runs the looper first so that the click's change is applied before the checkbox is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((CheckBox) row(name).findViewById(R.id.cb_knowledge_selected)).isChecked();
    }

    private TextView button() {
        return ui.findViewById(R.id.tvApplyAppraise);
    }

    @Test
    public void photoIsUploadedWithPlaceAndTheChosenCandidateSaved() throws Exception {
        open(photo());
        ImageView header = ui.findViewById(R.id.ivHeader);
        // The header shows the decoded photo at its own width of 40 px.
        assertEquals(40, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        TextView count = ui.findViewById(R.id.tvResponseNum);
        TestEnv.idleUntil(() -> count.getVisibility() == View.VISIBLE, 5000);
        // The count appears only once the server's six candidates have arrived.
        assertEquals("为您找到 6 个可能的结果，请选择最相近的一个", count.getText().toString());

        row("桂花").performClick();
        assertTrue(chosen("桂花"));
        // The button's label follows the choice: it saves while a candidate is chosen and reads
        // "no fitting result" when none is.
        assertEquals("保存鉴定结果", button().getText().toString());
        row("桂花").performClick(); // tapped again: unchosen
        assertFalse(chosen("桂花"));
        assertEquals("没有合适的结果", button().getText().toString());
        row("月季").performClick();
        row("荷花").performClick(); // one at a time
        assertFalse(chosen("月季"));
        assertTrue(chosen("荷花"));

        // With a candidate chosen, the button saves the result, closes the screen and opens the
        // appraisal's info.
        button().performClick();
        TestEnv.idleUntil(() -> ui.isFinishing(), 5000);
        Intent info = shadowOf(ui).getNextStartedActivity();
        assertEquals(AppraiseInfoUI.class.getName(), info.getComponent().getClassName());
        // The server's record for the id passed to the info screen shows what the upload and the
        // save stored.
        JsonObject apply = TestEnv.server().apply(info.getIntExtra("appraise_id", 0));
        assertEquals(2, apply.get("uid").getAsInt());
        assertEquals(30.2, apply.get("latitude").getAsDouble(), 1e-9);
        assertEquals(120.2, apply.get("longitude").getAsDouble(), 1e-9);
        assertEquals("杭州市", apply.get("area").getAsString());
        assertTrue(apply.get("pic").getAsString().contains("/img/upload/"));
        assertEquals(1, apply.get("status").getAsInt());
        // 荷花 was the last one chosen, and 4 is the knowledge id the save stored for it.
        assertEquals(4, apply.get("knowledge_id").getAsInt());
    }

    @Test
    public void failedAppraisalEndsInNoResultAndTheButtonOnlyCloses() throws Exception {
        // User 3's token is expired as soon as it is stored, so the appraisal request is rejected.
        TestEnv.server().expireToken(TestEnv.loginAs(3));
        open(photo());
        View empty = ui.findViewById(R.id.iv_empty_view);
        // The button appears only once the failed appraisal has ended, so it is what the test
        // waits for.
        TestEnv.idleUntil(() -> button().getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(R.mipmap.appraise_noresult_emtpy_view, shadowOf(empty.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, ui.findViewById(R.id.tvResponseNum).getVisibility());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // With no result the button only shows a toast and closes the screen.
        button().performClick();
        assertEquals("已提交鉴定申请，请等待鉴定师鉴定", ShadowToast.getTextOfLatestToast());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void backWithAChoiceAsksFirst() throws Exception {
        open(photo());
        TestEnv.idleUntil(() -> ui.findViewById(R.id.tvResponseNum).getVisibility() == View.VISIBLE, 5000);
        // A choice is made, so the back arrow asks before it closes.
        row("梅花").performClick();
        ui.findViewById(R.id.iv_left_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您已选择鉴定结果，确定放弃该选择吗？",
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Cancelling keeps the screen open; a second back, confirmed this time, closes it.
        TestEnv.confirm(false);
        assertFalse(ui.isFinishing());
        ui.findViewById(R.id.iv_left_image).performClick();
        TestEnv.confirm(true);
        assertTrue(ui.isFinishing());
    }
}
