/*
 * Decides whether the phone is joined to a camera's own access point. It compares the current
 * Wi-Fi gateway address with the host stored in the settings_camera_host preference.
 */
package com.renriza.seedonkandroid.setup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

public class APCamHelper {
    // get router IP address from network gateway IP
    private static String getWifiGateway(Context ctx) {
        // Stays null when Wi-Fi is not connected, and checkIsAPCam then returns false.
        String routerIp = null;
        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) ctx
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            return intToIp(dhcpInfo.gateway);
        }
        return routerIp;
    }

    private static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + ((i >> 24) & 0xFF);
    }

    // return true: AP cam server address (the host of the default preference settings_camera_host,
    // 10.68.68.22 unless set); false: not AP cam
    public static boolean checkIsAPCam(Context ctx) {
        boolean ret = false;
        String ipString = getWifiGateway(ctx);
        if (ipString != null && ipString.equals(PreferenceManager.getDefaultSharedPreferences(ctx).getString("settings_camera_host", "10.68.68.22").split(":")[0]))
            ret = true;
        return ret;
    }
}
