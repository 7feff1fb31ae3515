package geo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

/**
 * Receives the fixes of {@link com.misavik.nianhua.ui.bean.LocationInfo}.
 */
public interface LocationCallback {

    void onLocationChanged(AMapLocationClient client, AMapLocation location);
}
