/*
 * Typed getters and setters over one preferences file named after the package with a _preferences
 * suffix, holding account, password, server address, role, city and APN strings, a version number
 * and a first-start flag. The file is opened on first access and cached per instance. Writes use
 * apply, so they reach the in-memory copy at once and disk asynchronously.
 */
package com.dalrelor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {
    public static String TAG = "SettingsHelper";

    private Context mContext;
    SharedPreferences sp;
    private static String ACCOUNT = "pref_account";
    private static String PASSWORD= "pref_password";
    private static String IP= "pref_ip";
    private static String ROLEDATA= "pref_roledata";
    private static String CITYDATA= "pref_citydata";
    private static String CANCEL_VERSION= "pref_cancel_version";
    private static String FIRST_START= "pref_first_start";
    private static String APN_DATA= "pref_apn_data";
    public SettingsHelper(Context context) {
        mContext=context;
    }

    /**
     * Opens the file only on the first call; Android returns the same instance for a given name
     * within one process, so the field only saves the lookup.
     */
    private SharedPreferences getSharePreferences() {
        if (sp == null) {
            // This is the same file name PreferenceManager's default preferences use, so code
            // reading those defaults sees these values.
            sp = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return sp;
    }

    public String getAccount() {
        return getSharePreferences().getString(ACCOUNT, "");
    }

    public void setAccount(String account) {
        getSharePreferences().edit().putString(ACCOUNT, account).apply();
    }

    public String getPassword() {
        // Returns whatever setPassword stored, or an empty string if nothing was stored.
        return getSharePreferences().getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        getSharePreferences().edit().putString(PASSWORD, password).apply();
    }

    public String getIP() {
        // Falls back to a fixed default server address until setIP stores one.
        return getSharePreferences().getString(IP, "http://192.168.1.1:8080/");
    }

    public void setIP(String ip) {
        getSharePreferences().edit().putString(IP, ip).apply();
    }

    public String getRoleData() {
        return getSharePreferences().getString(ROLEDATA, "");
    }

    public void setRoleData(String roledata) {
        getSharePreferences().edit().putString(ROLEDATA, roledata).apply();
    }

    public String getCityData() {
        return getSharePreferences().getString(CITYDATA, "");
    }

    public void setCityData(String citydata) {
        getSharePreferences().edit().putString(CITYDATA, citydata).apply();
    }

    public int getCancelVersion() {
        // 0 means no version has been recorded.
        return getSharePreferences().getInt(CANCEL_VERSION, 0);
    }

    public void setCancelVersion(int cancelVersion) {
        getSharePreferences().edit().putInt(CANCEL_VERSION, cancelVersion).apply();
    }

    public void setFirstStart(boolean isFirst){
        getSharePreferences().edit().putBoolean(FIRST_START,isFirst).apply();
    }

    public boolean getFirstStart(){
        // Defaults to true, so a fresh install reports a first start until setFirstStart(false) is
        // stored.
        return getSharePreferences().getBoolean(FIRST_START,true);
    }

    public void setApnData(String apnData) {
        getSharePreferences().edit().putString(APN_DATA, apnData).apply();
    }

    public String getApnData() {
        return getSharePreferences().getString(APN_DATA, "");
    }

}
