/*
 * Stand-in for AMap location's AMapLocationClient (com.amap.api.location), written from this app's
 * caller (ui/bean/LocationInfo), not from the SDK's sources. The served SDK positions through its
 * own service and network positioning, which give no fix on this host; this stand-in asks
 * Android's LocationManager instead: the providers the option's mode names (those switched on),
 * each fix handed to the listener on the main thread, with its city from android.location.Geocoder
 * when the option asks for the address (else ""). Without the location permission or any provider
 * switched on, the listener gets a failure (error code 12 or 13).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    /** How often a running client asks the providers, in ms. */
    private static final long INTERVAL = 2000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    /** The requests now running: a listener of its own per provider (one listener for two may keep only one). */
    private final List<LocationListener> requests = new ArrayList<LocationListener>();

    public AMapLocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context参数不能为null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Asks the providers for fixes; they arrive through the listener. */
    public void startLocation() {
        stopLocation();
        LocationManager manager = locationManager();
        List<String> providers = new ArrayList<String>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            for (String provider : providers) {
                if (manager != null && manager.isProviderEnabled(provider)) {
                    LocationListener request = newRequest();
                    requests.add(request);
                    manager.requestLocationUpdates(provider, INTERVAL, 0, request, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stopLocation();
            fail(12, "缺少定位权限");
            return;
        }
        if (requests.isEmpty()) {
            fail(13, "定位服务未开启");
        }
    }

    public void stopLocation() {
        LocationManager manager = locationManager();
        for (LocationListener request : requests) {
            if (manager != null) {
                manager.removeUpdates(request);
            }
        }
        requests.clear();
    }

    private LocationListener newRequest() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!requests.contains(this)) {
                    return;
                }
                if (option.isOnceLocation()) {
                    stopLocation();
                }
                report(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void fail(int code, String info) {
        final AMapLocation failure = new AMapLocation(code, info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(failure);
            }
        });
    }

    /** Hands the fix on; the geocoder may take a while, so the city is looked up off the main thread. */
    private void report(Location location) {
        final AMapLocation fix = new AMapLocation(location);
        if (!option.isNeedAddress() || !Geocoder.isPresent()) {
            deliver(fix);
            return;
        }
        new Thread("AMapLocationClient-geocoder") {
            @Override
            public void run() {
                fix.setCity(city(fix));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix);
                    }
                });
            }
        }.start();
    }

    private String city(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // a city directly under the state (e.g. 北京市) is given as the admin area only
                return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
            }
        } catch (IOException | RuntimeException e) {
            // no geocoder answer: the fix goes on without a city
        }
        return "";
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
