/*
 * Stand-in for AMap location's AMapLocationClientOption (com.amap.api.location), written from this
 * app's caller (ui/bean/LocationInfo): how the stand-in AMapLocationClient asks for a position.
 * Only the members the app sets, and the getters the stand-in client reads.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Which of Android's providers are asked: GPS and network, network only, GPS only. */
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    /** Whether each fix is given its city (through android.location.Geocoder). */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** Whether the client stops after the first fix. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
