/*
 * Wraps ConnectivityManager for a connectivity check and for adding and removing a network
 * callback. Each method looks up the system service from the given Context on every call and keeps
 * no state of its own. A callback passed to registerNetworkCallback is removed by passing that
 * same object to unregisterNetworkCallback.
 */
package com.bribemex.kisslive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

public class NetworkUtils {
  private static final int NETWORK_CALLBACK_VERSION = Build.VERSION_CODES.LOLLIPOP;

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities networkCapabilities = null;
    // On devices below API 23 (M) the capabilities stay null, so the method returns false there
    // whatever the real connection is.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
    }
    // Only Wi-Fi or cellular transports count; an active network on another transport, such as
    // Ethernet, yields false.
    return networkCapabilities != null && (
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
  }

  public static void registerNetworkCallback(Context context,
      ConnectivityManager.NetworkCallback networkCallback) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // An unmodified builder produces a request with the platform's default capabilities, so the
    // callback hears about networks matching those defaults rather than one chosen transport.
    NetworkRequest req = new NetworkRequest.Builder().build();
    cm.registerNetworkCallback(req, networkCallback);
  }

  public static void unregisterNetworkCallback(Context context,
      ConnectivityManager.NetworkCallback networkCallback) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    cm.unregisterNetworkCallback(networkCallback);
  }
}
