/*
 * Reports whether the device has a usable connection, answering true whenever the state cannot be
 * read: a null context, no connectivity service, no active network, no capabilities or any thrown
 * error. It answers false only when capabilities are available and show neither the internet
 * capability nor a Wi-Fi, cellular, Ethernet or VPN transport.
 */
package com.mivovex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkState {

    /**
     * User-facing text for callers to show when isOnline returns false.
     */
    public static final String NO_INTERNET =
            "لا يوجد اتصال بالإنترنت. تأكد من الشبكة وحاول مرة أخرى.";

    private NetworkState() {
    }

    public static boolean isOnline(Context context) {
        if (context == null) return true;

        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager == null) return true;

            Network network = manager.getActiveNetwork();
            if (network == null) return true;

            NetworkCapabilities capabilities =
                    manager.getNetworkCapabilities(network);

            if (capabilities == null) return true;

            // A match on any one of these transports counts as online even without the internet
            // capability.
            return capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
            ) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
            ) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
            ) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET
            ) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_VPN
            );
        } catch (Throwable ignored) {
            return true;
        }
    }
}
