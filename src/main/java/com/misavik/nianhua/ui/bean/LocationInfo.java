package com.misavik.nianhua.ui.bean;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.misavik.app.NianHuaApplication;

import geo.LocationCallback;
import logging.Logger;

/**
 * The device position, from AMap location. Keeps the last good fix and tells the
 * registered {@link LocationCallback} about each new one.
 */
public class LocationInfo implements AMapLocationListener {

    private static LocationInfo instance;

    private AMapLocationClient client;
    /** The application the client was made with: a new application instance gets a new client. */
    private Context clientContext;
    private LocationCallback callback;

    private double latitude;
    private double longitude;
    private String city;

    private LocationInfo() {
    }

    public static synchronized LocationInfo getInstance() {
        if (instance == null) {
            instance = new LocationInfo();
        }
        return instance;
    }

    public void setLocationListener(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks for one fix; the answer arrives through the callback.
     */
    public void startLocation() {
        AMapLocationClient locationClient = getClient();
        if (locationClient == null) {
            return;
        }
        try {
            locationClient.stopLocation();
            locationClient.startLocation();
        } catch (RuntimeException e) {
            Logger.log("startLocation failed: " + e);
        }
    }

    private synchronized AMapLocationClient getClient() {
        Context application = NianHuaApplication.getInstance();
        if (client == null || clientContext != application) {
            if (client != null) {
                client.stopLocation();
                client = null;
            }
            try {
                AMapLocationClient locationClient = new AMapLocationClient(application);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setNeedAddress(true);
                option.setOnceLocation(true);
                locationClient.setLocationOption(option);
                locationClient.setLocationListener(this);
                client = locationClient;
                clientContext = application;
            } catch (RuntimeException | LinkageError e) {
                // e.g. no location service on this host: keep running without positions
                Logger.log("AMapLocationClient unavailable: " + e);
            }
        }
        return client;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        if (location.getErrorCode() != 0) {
            Logger.log("location error " + location.getErrorCode() + ": " + location.getErrorInfo());
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (location.getCity() != null && location.getCity().length() > 0) {
            city = location.getCity();
        }
        if (callback != null) {
            callback.onLocationChanged(client, location);
        }
    }

    /**
     * Latitude of the last fix, 0 before the first one.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Longitude of the last fix, 0 before the first one.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * City of the last fix, "" when unknown.
     */
    public String getCity() {
        return city == null ? "" : city;
    }
}
