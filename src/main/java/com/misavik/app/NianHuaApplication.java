/*
 * Application subclass that keeps a static reference to itself once created and installs the crash
 * handler during onCreate. It also holds one integer state value that other code reads and writes
 * through the shared instance.
 */
package com.misavik.app;

import android.app.Application;

import app.core.CrashHandler;

public class NianHuaApplication extends Application {

    private static NianHuaApplication sInstance;
    
    private int state;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initSdk runs, so getInstance returns this object from then on.
        sInstance = this;
        initSdk();
    }
    
    public static NianHuaApplication getInstance() {
        if(sInstance == null) {
            sInstance = new NianHuaApplication();
        }
        return sInstance;
    }
    
    private void initSdk() {
        CrashHandler.getInstance().install();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
