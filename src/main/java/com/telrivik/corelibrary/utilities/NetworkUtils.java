/*
 * Reports the active network as Wi-Fi, mobile or not connected, maps that status to a user-facing
 * string, and builds an alert telling the user that an internet connection is needed.
 * getConnectivityStatusString calls getConnectivityStatus, so both read the same
 * ConnectivityManager result.
 */
package com.telrivik.corelibrary.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Enum representing the type of network that is connected.
     */
    public enum NetworkType {

        NOT_CONNECTED,
        WIFI,
        MOBILE
    }


    public static NetworkType getConnectivityStatus(Context context) {

        NetworkType networkType = NetworkType.NOT_CONNECTED;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means there is no default network, so the status stays
        // NOT_CONNECTED.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            // Active networks of any other type, such as Ethernet, also fall through to
            // NOT_CONNECTED.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = NetworkType.WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = NetworkType.MOBILE;
            }
        }

        return networkType;
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog; the caller must show
     * the dialog.
     */
    public static AlertDialog requiresInternetAlert(Context ctxt) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);

        builder.setTitle("No Internet")
                .setMessage("This requires you have an internet connection")
                .setPositiveButton("OK", null);
        return builder.create();

    }

    public static String getConnectivityStatusString(Context context) {

        NetworkType conn = NetworkUtils.getConnectivityStatus(context);
        // Each of the three enum values has a branch, so a non-null status is returned.
        String status = null;
        if (conn == NetworkUtils.NetworkType.WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkUtils.NetworkType.MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkUtils.NetworkType.NOT_CONNECTED) {
            status = "Not connected to Internet";
        }

        return status;
    }


}
