/*
 * Extends application startup by initializing Fiksu tracking and then logging the telephony device
 * id and Android ID. Each step swallows its exceptions, so a failure in either one still lets the
 * app start.
 */
package com.evvitra.elki1914;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welberex.GameApp;
import com.fiksu.asotracking.FiksuTrackingManager;

public class FirsApplication extends GameApp {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            initializeFiksu();
        } catch (Exception e) {
        }

        printDeviceInfo();
    }

    private void initializeFiksu() {
        FiksuTrackingManager.initialize(this);
    }

    private void printDeviceInfo() {
        try {
            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The "" + prefix turns a null id into the text "null" instead of throwing.
            String tmDevice = "" + tm.getDeviceId();
            String androidId = "" + Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Log.v("DEVICE", "Device id " + tmDevice + " androidId " + androidId);
        } catch (Exception e) {}
    }

}
