/*
 * Stand-in for AMap location's AMapLocation (com.amap.api.location), written from this app's
 * callers (ui/bean/LocationInfo, HomeFrag): a fix of the stand-in AMapLocationClient, or a failure
 * with its error code and text (0 = a good fix). Only the members the app reads.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String city = "";

    AMapLocation(Location location) {
        super(location);
    }

    /** A failure: no position, errorCode and errorInfo say why. */
    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a fix; 12 no location permission, 13 no location provider on (the SDK's codes). */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The fix's city when the option asked for the address and the geocoder knew it, else "". */
    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city == null ? "" : city;
    }
}
