/*
 * Stand-in for AMap location's AMapLocationListener (com.amap.api.location), written from this
 * app's caller (ui/bean/LocationInfo implements it): told of each fix or failure of an
 * AMapLocationClient, on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
