/*
 * Returns true only when the active network exists, is available and is connected; any exception,
 * such as one from a null context, gives false.
 */
package app.network.request;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable() && manager.getActiveNetworkInfo().isConnected()){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


}
