/*
 * Reports whether any network that the ConnectivityManager lists is currently connected.
 */
package com.talrator.freegames.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    /**
     * Returns false when the service lookup throws or yields null. Otherwise it scans each entry
     * from getAllNetworkInfo and returns true at the first connected one, or false if none is
     * connected.
     */
    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm;
        try {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected())
                return true;
        }
        return false;
    }

}
