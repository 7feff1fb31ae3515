/*
 * Runs the map home screen: it finds the user's position, marks it, and loads nearby appraisers as
 * markers, with an info panel for one of them. On start it registers with the shared LocationInfo
 * and starts locating. If a fix is already there, it draws that fix and requests appraisers around
 * it; otherwise a Timer keeps retrying on the main thread. Later location callbacks only move the
 * position marker, while dragging any marker reloads appraisers around the point where it was
 * dropped. Tapping an appraiser marker fills the panel, and tapping the panel opens that
 * appraiser's details. The photo button leads through the image picker to the response screen, and
 * the MapView gets the fragment's lifecycle calls forwarded.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageLoader;

import app.imagepicker.ImagePickerLauncher;

import geo.LocationCallback;

import session.SessionManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.misavik.base.TemplateMapBaseFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.AppraiseInfoUI;
import com.misavik.nianhua.ui.AppraiseResponseUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.bean.Appraise;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.LocationInfo;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import marker.AppraiserMarkerLayer;

import network.RequestFactory;

public class HomeFrag extends TemplateMapBaseFragment implements View.OnClickListener,
        LocationCallback,AMap.OnMarkerClickListener {

    private MapView mapView;
    private AMap map;
    /**
     * The shared location source. Its latitude and longitude read 0 until a fix arrives, and that
     * is how this class tells that there is no fix yet.
     */
    private LocationInfo location;
    private View appraiserInfoLayout;
    private TextView appraiserInfoText;
    private ImageView avatarView;
    /**
     * Counts the retry ticks run so far. The tick that brings it to 10 cancels the timer, so about
     * 30 seconds pass at most without a fix.
     */
    private int locationRetries;
    /**
     * Page number sent with the next appraiser request. A reload sets it to 1, and a network
     * failure lowers it by one.
     */
    private int page = 1;
    /**
     * Null whenever no retries are running. The retry work posted to the main thread checks it to
     * tell whether its timer is still live.
     */
    private Timer timer;
    /**
     * The appraiser shown in the info panel, opened by id when the panel is tapped. It stays null
     * until a loaded list or a marker tap supplies one.
     */
    private Appraise selectedAppraiser;
    /**
     * The single position marker on the map, which is removed and redrawn for each new point.
     */
    private Marker positionMarker;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews(View view) {
        initMapViews(view);
        location = LocationInfo.getInstance();
        location.setLocationListener(this);
        location.startLocation();
        // Both coordinates must be non-zero here, so a fix with one coordinate exactly 0 still
        // goes to the retry path.
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            showCurrentLocation();
        } else {
            //尚未定位成功, 每3秒重试一次, 最多10次
            scheduleLocationRetry();
        }
    }

    /**
     * A java.util.Timer refuses new tasks once it is cancelled, which is why cancelTimer drops the
     * reference and this method creates a timer on demand.
     */
    private Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    /** Stops the retries; the next getTimer makes a new Timer. */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initMapViews(View view) {
        view.findViewById(R.id.iv_photo).setOnClickListener(this);
        view.findViewById(R.id.iv_tocenter).setOnClickListener(this);
        appraiserInfoLayout = view.findViewById(R.id.ll_appraiser_info);
        appraiserInfoLayout.setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        appraiserInfoText = (TextView) view.findViewById(R.id.tv_appraiser_info);
        mapView = (MapView)view.findViewById(R.id.map);
        map = mapView.getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMarkerClickListener(this);
        map.setMyLocationEnabled(true);
        map.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A marker dropped anywhere but 0,0 reloads appraisers around that point, starting
                // again from page 1.
                LatLng latLng = marker.getPosition();
                if (latLng != null && (latLng.longitude != 0 || latLng.latitude != 0)) {
                    loadAppraisers(latLng.latitude, latLng.longitude, true);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mapView != null) {
            // The MapView needs the host's lifecycle calls. onCreate is forwarded here with the
            // saved state, and the map is fetched again after it.
            mapView.onCreate(savedInstanceState);
            map = mapView.getMap();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The cast expects every marker object to be an Appraise or null. The position marker is
        // never given an object here, so tapping it changes nothing. Returning true reports every
        // marker tap as handled.
        selectedAppraiser = (Appraise)(marker.getObject());
        if (selectedAppraiser != null) {
            List<Appraise> appraisers = new ArrayList<>();
            appraisers.add(selectedAppraiser);
            showAppraisers(appraisers);
        }
        return true;
    }

    /**
     * Draws the current fix and loads the first page of appraisers around it.
     */
    private void showCurrentLocation() {
        addPositionMarker(new LatLng(location.getLatitude(), location.getLongitude()));
        loadAppraisers(location.getLatitude(), location.getLongitude(), true);
    }

    /**
     * Every call replaces the position marker, and onLocationChanged calls this on each update. The
     * 0.5,0.5 anchor centres the icon on the point, and the camera zooms to 15.
     */
    private void addPositionMarker(LatLng latLng) {
        if (positionMarker != null) positionMarker.remove();
        Marker marker  = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.mipmap.position_icon))
        ).anchor(0.5F, 0.5F));
        marker.setPosition(latLng);
        positionMarker = marker;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps retry ticks from running after the fragment is gone.
        cancelTimer();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_photo) {
            // A signed-in user goes to the picker, whose result comes back through
            // onActivityResult. Anyone else is sent to the login screen.
            User user = SessionManager.getInstance().getUser();
            if (user != null) {
                ImagePickerLauncher.getInstance().startPickerLarge(this);
            } else {
                startActivity(new Intent(getActivity(), LoginUI.class));
            }
        } else if (v.getId() == R.id.iv_tocenter) {
            moveToCurrentLocation();
        } else if (v.getId() == R.id.ll_appraiser_info) {
            if (selectedAppraiser != null) {
                Intent intent = new Intent(getActivity(), AppraiseInfoUI.class);
                intent.putExtra("appraise_id", selectedAppraiser.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocationClient client, AMapLocation location) {
        // A fix that comes after the fragment has left its activity is not drawn.
        if (location != null && getActivity() != null) {
            addPositionMarker(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    private void moveToCurrentLocation() {
        // Either coordinate being non-zero is enough to recentre the map. With both at 0 the tap
        // does nothing. The zoom of 15 matches the one in addPositionMarker.
        if (location.getLatitude() != 0 || location.getLongitude() != 0) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Makes the first appraiser of the list the selected one and shows it in the panel; a null or
     * empty list hides the panel. From onMarkerClick the list holds just the tapped appraiser.
     */
    private void showAppraisers(final List<Appraise> appraisers) {
        if (appraisers == null || appraisers.size() == 0) {
            appraiserInfoLayout.setVisibility(View.GONE);
            return;
        }
        selectedAppraiser = appraisers.get(0);
        appraiserInfoLayout.setVisibility(View.VISIBLE);
        // The format string receives the area, nickname and title, in that order.
        String text = String.format(getString(R.string.location_appraise_info),
                selectedAppraiser.getArea(), selectedAppraiser.getNickname(), selectedAppraiser.getTitle());
        appraiserInfoText.setText(text);
        ImageLoader.getInstance().loadEmptyPhotoCircle(getActivity(), appraisers.get(0).getAvatar(), avatarView);
    }

    /**
     * Every call in this class passes reload as true.
     */
    private void loadAppraisers(double latitude, double longitude, boolean reload) {
        if (reload) {
            page = 1;
        } else {
            page++;
        }
        // The server gets latitude as "x" and longitude as "y", together with the page number and
        // the shared page size.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pagesize", AppConstants.PAGE_SIZE);
        params.put("x", latitude);
        params.put("y", longitude);
        TypeToken<BaseServerResponse<List<Appraise>>> responseType = new TypeToken<BaseServerResponse<List<Appraise>>>() {};
        RequestFactory.requestPlain(Request.APPRAISE_LIST, params, responseType, new Response.Listener<BaseServerResponse<List<Appraise>>>() {
            @Override
            public void onResponse(BaseServerResponse<List<Appraise>> response) {
                // An answer that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                if (response != null && response.isSuccess()) {
                    // A successful but empty list leaves the map and the panel as they were. A
                    // non-empty list gets a new marker layer for these appraisers, and the panel
                    // shows the first one.
                    if (response.data != null && response.data.size() != 0) {
                        List<Appraise> appraisers = response.data;
                        AppraiserMarkerLayer appraiserMarkerLayer = new AppraiserMarkerLayer(map, getActivity(), appraisers);
                        appraiserMarkerLayer.addMarkers();
                        appraiserMarkerLayer.show();
                        showAppraisers(appraisers);
                    }
                } else {
                    TemplateBaseActivity.showToast(getErrorMessage(response));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                page--;
                TemplateBaseActivity.showNetworkError(error);
            }
        });
    }

    private void scheduleLocationRetry() {
        // Ticks run on the Timer's own thread, the first after 3000 ms and then every 3000 ms.
        // Each tick counts itself there and posts the check to the main thread, where the map and
        // the views may be touched.
        getTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                locationRetries++;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick of a timer already cancelled (a fix, the last retry, or the
                        // fragment destroyed) does nothing.
                        if (timer == null) return;
                        // A fix found by a tick stops the timer before drawing, so no later tick
                        // draws it again. Otherwise locating is restarted. Once ten ticks are
                        // counted, at about 30 s, this restart is the last one and the timer is
                        // cancelled.
                        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                            cancelTimer();
                            showCurrentLocation();
                        } else {
                            location.startLocation();
                            if (locationRetries >= 10) {
                                cancelTimer();
                            }
                        }
                    }
                });

            }
        }, 3000, 3000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result to this fragment's own request is handled. The extra must hold
        // at least one item, because the first item's path is sent on as "img_path".
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == ImagePickerLauncher.REQUEST_CODE) {
                ArrayList<ImageItem> selectedItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                Intent intent = new Intent(getActivity(), AppraiseResponseUI.class);
                intent.putExtra("img_path", selectedItems.get(0).path);
                startActivity(intent);
            }
        }
    }
}
