package marker;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.Appraise;

import java.util.ArrayList;
import java.util.List;

/**
 * 鉴定师标记层：每个 Appraise 在地图上一个 Marker（marker.getObject() 即该 Appraise）。
 * addMarkers() adds them hidden; show() makes them visible and moves the camera over them.
 */
public class AppraiserMarkerLayer {

    /** Zoom used when there is a single appraiser, the same as the home map's own zoom. */
    private static final float SINGLE_ZOOM = 15;
    /** Space left around the markers when the camera fits several of them, in dp. */
    private static final int BOUNDS_PADDING_DP = 50;

    private final AMap map;
    private final Context context;
    private final List<Appraise> appraises;
    private final List<Marker> markers = new ArrayList<Marker>();

    public AppraiserMarkerLayer(AMap map, Context context, List<Appraise> appraises) {
        this.map = map;
        this.context = context;
        this.appraises = appraises != null ? appraises : new ArrayList<Appraise>();
    }

    /**
     * Adds one hidden marker per appraiser at its latitude/longitude, titled with its title.
     */
    public void addMarkers() {
        BitmapDescriptor icon = createIcon();
        for (Appraise appraise : appraises) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(appraise.getLatitude(), appraise.getLongitude()))
                    .title(appraise.getTitle())
                    .icon(icon)
                    .visible(false);
            Marker marker = map.addMarker(options);
            if (marker != null) {
                marker.setObject(appraise);
                markers.add(marker);
            }
        }
    }

    /**
     * Shows the markers and moves the camera: onto the single marker, or so that all fit.
     */
    public void show() {
        if (markers.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            marker.setVisible(true);
            bounds.include(marker.getPosition());
        }
        if (markers.size() == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), SINGLE_ZOOM));
        } else {
            int padding = (int) (BOUNDS_PADDING_DP * context.getResources().getDisplayMetrics().density);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
        }
    }

    /**
     * The SDK's green pin, so appraisers differ from the user's own position icon; the SDK loads
     * it through the map's context, and when it has none the position icon is decoded here.
     */
    private BitmapDescriptor createIcon() {
        BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.mipmap.position_icon));
        }
        return icon;
    }
}
