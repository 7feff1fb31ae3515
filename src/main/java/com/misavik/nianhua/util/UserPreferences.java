/*
 * Singleton that keeps the login token, guide timestamp, push client id and push switch through
 * the BasePreferences put and get methods. Each value has its own fixed key, and a default is
 * returned when a key was never written.
 */
package com.misavik.nianhua.util;

import prefs.BasePreferences;

public class UserPreferences extends BasePreferences {


    private static final String KEY_TOKEN = "token";
    private static final String KEY_GUIDE_TIME = "guide_time";
    private static final String KEY_CID = "cid";
    private static final String KEY_SWITCH_PUSH = "switch_push";

    private static UserPreferences instance = new UserPreferences();

    /**
     * Synchronized, so two threads can't each create an instance if the field is null.
     */
    public static synchronized UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }

        return instance;
    }

    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public String getToken() {
        return getString(KEY_TOKEN, "");
    }

    public void setGuideTime(long guideTime) {
        putLong(KEY_GUIDE_TIME, guideTime);
    }

    public long getGuideTime() {
        return getLong(KEY_GUIDE_TIME, 0L);
    }


    /**
     * 保存cid
     */
    public void setCid(String cid) {
        putString(KEY_CID, cid);
    }

    public String getCid() {
        return getString(KEY_CID, "");
    }

    /**
     * 设置推送开关
     */
    public void setSwitchPush(int switchId) {
        putInt(KEY_SWITCH_PUSH, switchId);
    }

    public int getSwitchPush() {
        // Defaults to 1, so push counts as enabled until a value is stored. isPushEnabled treats
        // every other value, such as 0, as off.
        return getInt(KEY_SWITCH_PUSH, 1);
    }

    public boolean isPushEnabled() {
        return getSwitchPush() == 1;
    }
}
