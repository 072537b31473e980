/*
 * Handles a network-state broadcast by checking, 5 seconds after the network is reported
 * available, whether the saved route has detected students. If it does, it starts a CheckStudent
 * task. Without a network it does nothing.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.CheckStudent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class NetworkStatusChangeReceiver extends BroadcastReceiver {
    private Context ctx;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Kept in a field so the delayed Runnable can reach it after onReceive returns.
        ctx = context;
        boolean status = Helper.isNetworkAvailable(context);
        if (status == true) {
            Handler h = new Handler();
            Runnable t = new Runnable() {
                @Override
                public void run() {
                    DatabaseHandler databaseHandler = Helper.getDataBaseHandlerObject(ctx);
                    if (databaseHandler.getDetectedStudent(Helper.loadSavedPreferenceInteger("routeId", ctx)).size() > 0) {
                        CheckStudent checkStudent = new CheckStudent(ctx);
                        checkStudent.execute();
                    }
                }
            };
            h.postDelayed(t, 5000);
        }
    }
}
