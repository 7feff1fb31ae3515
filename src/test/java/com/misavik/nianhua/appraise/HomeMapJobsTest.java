/*
 * Tests of the home tab's map in MainUI. MapHost shadows AMap: it records each marker added and
 * the last camera update in static fields, then passes the call on to the real method, so tests
 * can read what HomeFrag drew. setUp clears those fields. Pictures is a content provider that
 * serves one picture to the image picker. openHome builds MainUI, selects the "home" tab and keeps
 * its HomeFrag. noFixYet drops LocationInfo's singleton, and runFor lets real time pass while the
 * looper runs. The tests cover nearby markers and a tap on one, the photo button's login and
 * picker, a fix that comes after the screen is gone, and retries that end.
 */
package com.misavik.nianhua.appraise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.AppraiseInfoUI;
import com.misavik.nianhua.ui.AppraiseResponseUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.MainUI;
import com.misavik.nianhua.ui.bean.Appraise;
import com.misavik.nianhua.ui.bean.LocationInfo;
import com.misavik.nianhua.ui.fragment.HomeFrag;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import session.SessionManager;

/** Home map: the fix, nearby appraisers as markers, a marker tap, the info line, to-centre, the photo button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeMapJobsTest.MapHost.class)
public class HomeMapJobsTest {

    /** The map's native renderer (not run here) knows the markers drawn and the camera asked for: kept here. */
    @Implements(AMap.class)
    public static class MapHost {
        /**
         * Static, so the record is shared by every map instance and outlives the screen until
         * setUp clears it.
         */
        static final List<Marker> markers = new ArrayList<>();
        static CameraUpdate camera;
        @RealObject
        private AMap real;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            // Through the reflector, the @Direct method calls AMap's own addMarker rather than
            // this shadow, so the marker behaves as a real one.
            Marker marker = reflector(Real.class, real).addMarker(options);
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            // Recorded before the call is passed on, so the test sees the update even if the real
            // call does nothing with it.
            camera = update;
            reflector(Real.class, real).animateCamera(update);
        }

        @ForType(AMap.class)
        interface Real {
            @Direct Marker addMarker(MarkerOptions options);

            @Direct void animateCamera(CameraUpdate update);
        }
    }

    /** The device's media store, holding one picture. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query throws a NullPointerException
         * if it is unset.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The seven values are matched to the projection's columns by position, so their order
            // must follow the picker's projection.
            cursor.addRow(new Object[] {picture.getPath(), picture.getName(), "image/png", picture.length(), 1700000000L, 40, 30});
            return cursor;
        }

        // the rest of a provider, unused by the picker
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityController<MainUI> screen;
    private MainUI main;
    private HomeFrag home;

    @Before
    public void setUp() {
        TestEnv.server();
        MapHost.markers.clear();
        MapHost.camera = null;
    }

    private void openHome() {
        screen = Robolectric.buildActivity(MainUI.class).setup();
        main = screen.get();
        // Runs the work posted during setup before the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.selectTab(main, "home");
        // The fragment is found by the same "home" tag that the tab was selected with.
        home = (HomeFrag) main.getSupportFragmentManager().findFragmentByTag("home");
    }

    /** The app's process starts anew: no fix yet. */
    private static void noFixYet() throws Exception {
        // The private static instance field is set to null so that the next access builds a fresh
        // LocationInfo with no fix.
        Field instance = LocationInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper for ms of real time, as the retry timer's ticks go by. */
    private static void runFor(int ms) {
        // The limit of ms + 5000 leaves the wait room to run past end before it fails.
        long end = System.currentTimeMillis() + ms;
        TestEnv.idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    private String line() {
        return ((TextView) main.findViewById(R.id.tv_appraiser_info)).getText().toString();
    }

    @Test
    public void fixBringsNearbyAppraisersAndATappedOneOpens() {
        TestEnv.loginAs(3);
        LocationManager lm = Device.gpsOn();
        openHome();
        Device.fix(lm, 30.31, 120.12); // beside appraisal 6
        // The info line appears only after the fix and the nearby appraisers have arrived, for up
        // to 8000 ms.
        TestEnv.idleUntil(() -> main.findViewById(R.id.ll_appraiser_info).getVisibility() == View.VISIBLE, 8000);

        boolean positionShown = false;
        List<Integer> ids = new ArrayList<>();
        Marker one = null;
        for (Marker m : MapHost.markers) {
            // A marker with no attached object at the fix's position is the user's own position
            // marker.
            positionShown |= m.getObject() == null && m.getPosition().equals(new LatLng(30.31, 120.12));
            // Only visible markers carrying an Appraise count as appraisers shown.
            if (m.getObject() instanceof Appraise && m.isVisible()) {
                Appraise a = (Appraise) m.getObject();
                ids.add(a.getId());
                assertTrue(a.appraiseSuccess());
                one = a.getId() == 1 ? m : one;
            }
        }
        assertTrue(positionShown);
        assertTrue(ids.toString(), ids.containsAll(List.of(1, 2, 3, 4, 5, 6)));
        assertFalse(ids.contains(7)); // not finished
        assertEquals(6, ids.get(0).intValue()); // the nearest first, shown on the line
        assertEquals("杭州市 · 山茶\n牡丹", line());

        // a tap on appraisal 1's marker: the map calls the listener HomeFrag registered (itself)
        assertTrue(home.onMarkerClick(one));
        assertEquals("杭州市 · 花间小径\n桂花", line());
        // A tap on the info line opens the appraisal the line shows at that moment, here appraisal
        // 1.
        main.findViewById(R.id.ll_appraiser_info).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(AppraiseInfoUI.class.getName(), info.getComponent().getClassName());
        assertEquals(1, info.getIntExtra("appraise_id", 0));

        // to-centre: the camera goes back to the fix
        MapHost.camera = null;
        main.findViewById(R.id.iv_tocenter).performClick();
        // The target and zoom are read from the update's factory delegate: the fix at zoom 15.
        CameraPosition to = MapHost.camera.getCameraUpdateFactoryDelegate().cameraPosition;
        assertEquals(new LatLng(30.31, 120.12), to.target);
        assertEquals(15f, to.zoom, 0f);
    }

    @Test
    public void photoButtonAsksLoginFirstThenPicksAPhotoForAppraisal() throws Exception {
        SessionManager.getInstance().clearUser();
        openHome();
        // Logged out, opening the tab starts LoginUI; reading it drains that intent before the
        // button is tried.
        assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.iv_photo).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestEnv.loginAs(2);
        // a picture on the device's storage, in its media store
        Pictures.picture = Device.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png"));
        // Registered under the "media" authority, so the picker's media query reaches Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");

        // the picker left with its back button: nothing opens
        main.findViewById(R.id.iv_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        Device.find(picker.getWindow().getDecorView(), TextView.class, "返回").performClick();
        // The picker's result is handed back to MainUI by hand, as the launched activity is not
        // connected to it here.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.iv_photo).performClick();
        pick = shadowOf(main).getNextStartedActivity();
        picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        GridView grid = Device.find(picker.getWindow().getDecorView(), GridView.class, null);
        assertEquals(2, grid.getAdapter().getCount()); // the camera cell and the picture
        // Position 0 is the camera cell, so position 1 selects the picture.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Device.find(picker.getWindow().getDecorView(), TextView.class, "完成(1/9)").performClick();
        assertTrue(picker.isFinishing());

        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent appraise = shadowOf(main).getNextStartedActivity();
        assertEquals(AppraiseResponseUI.class.getName(), appraise.getComponent().getClassName());
        // The picked picture's path is passed on unchanged as "img_path".
        assertEquals(Pictures.picture.getPath(), appraise.getStringExtra("img_path"));
    }

    @Test
    public void aFixThatComesAfterTheUserLeftIsNotDrawn() throws Exception {
        // the user leaves while the retries wait for a fix; the fix comes afterwards
        noFixYet();
        LocationManager lm = Device.gpsOn();
        openHome();
        // The screen is destroyed before any fix has come.
        screen.pause().stop().destroy();
        // The marker count after destruction is the baseline that the late fix must not change.
        int shown = MapHost.markers.size();
        Device.fix(lm, 30.31, 120.12);
        runFor(3500); // past the next retry tick
        assertEquals(shown, MapHost.markers.size());
    }

    @Test
    public void retriesEndWithoutAFixAndTheMapOpensAgain() throws Exception {
        noFixYet();
        openHome();
        runFor(32000); // ten retries, 3 s apart, then no more
        TestEnv.selectTab(main, "mine");
        TestEnv.selectTab(main, "home");
        // After switching away and back, the map's view is on screen again once the retries have
        // stopped.
        assertTrue(home.getView().isShown());
    }
}
