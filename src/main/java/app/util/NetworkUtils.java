/*
 * Reads the platform's active network through ConnectivityManager; isOnline needs a finished
 * connection, while isNetworkAvailable also accepts one still being set up, and both are false
 * when there is no active network.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the active network is connected, so a request can be sent now.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network, connected or still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    public static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated like having no network, so both checks return false instead
        // of throwing.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
