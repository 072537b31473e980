/*
 * Tells the server a trip has started and switches the driver screen to the running-trip state.
 * doInBackground posts the saved tripId with the device time. On a success errorCode,
 * onPostExecute saves isBuStarted as YES and broadcasts for the first location send. It then
 * updates KidStop's static views directly on a tablet, or broadcasts a trip-status change on a
 * phone. The progress dialog is shown and dismissed only while KidStop or StopStudent reports
 * itself running.
 */
package Asyntask;

import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class StartBus extends AsyncTask<Void, Void, Void> {

    private Context ctx;
    private TransparentProgressDialog progressDialog;

    private JSONObject object;
    /**
     * Stays 0 until doInBackground stores the HTTP status, or the code HandleException maps a
     * failure to.
     */
    int responseCode = 0;
    Activity activity;

    public StartBus(Activity activity, Context context) {
        this.ctx = context;
        this.activity = activity;
        progressDialog = new TransparentProgressDialog(this.ctx, R.mipmap.ic_launcher, "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The dialog is shown only while one of these screens is running, and the same check
            // guards the dismissal in onPostExecute.
            if (KidStop.isActivityRunning || StopStudent.isStopStudentRunning) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ServiceResponse res = Helper.HandleException(e, ctx);
            int StatusCode = res.getStatusCode();
            Helper.ShowAlertByStatusCode(StatusCode, activity, ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("tripId", Helper.loadSavedPreferenceString("tripId", ctx));
            pairs.put("deviceDateTime", Helper.localTimeSave());
            ServiceResponse res = Helper.ExecuteHttpRequest("StartTrip", pairs, ctx);
            responseCode = res.getStatusCode();
            if (responseCode == 200) {
                object = new JSONObject(res.getResponseText());
            }
        } catch (Exception e) {
            ServiceResponse res = Helper.HandleException(e, ctx);
            responseCode = res.getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (KidStop.isActivityRunning || StopStudent.isStopStudentRunning) {
                progressDialog.dismiss();
            }

            if (responseCode == 200) {

                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    // Saved as the string YES rather than a boolean; StopTrip sets it back to NO.
                    Helper.savePreferenceString("isBuStarted", "YES", ctx);

                    // Sent by action name only, to whatever receiver handles
                    // sendFirstLatLangAfterTripStart.
                    Intent sendLatLang = new Intent("sendFirstLatLangAfterTripStart");
                    activity.sendBroadcast(sendLatLang);

                    // On a tablet, KidStop's static busStatus and home views are changed directly,
                    // so both must be set when this runs. On a phone the change goes out as a
                    // broadcast instead.
                    if (Helper.isTablet(ctx)) {
                        KidStop.busStatus.setText(R.string.stoptrip);
                        KidStop.home.setVisibility(View.INVISIBLE);
                        KidStop.busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30, 0);

                        Helper.Sound(ctx);
                    } else {

                        Intent intent = new Intent("broadcastReceiverForTripStatusChange");
                        activity.sendBroadcast(intent);
                        Helper.Sound(ctx);
                    }
                } else if (object.getInt("errorCode") == Constant.errorCodeFail) {
                    // A fail errorCode shows the server's own msg text.
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                }
            } else if (responseCode == Constant.sessionTimeOut) {
                // The same one-shot expiredSession flag as the other tasks: the prompt appears
                // only while the flag is 1, and the flag is cleared first.
                if (Helper.loadSavedPreferenceInteger("expiredSession", ctx) == 1) {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    DatabaseHandler dbHandler = Helper.getDataBaseHandlerObject(ctx);
                    Helper.Confirmation(ctx, dbHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, activity);
                }
            } else {
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        } catch (Exception e) {
            // Any exception from the parsing or the view updates ends in a status-code alert.
            ServiceResponse res = Helper.HandleException(e, ctx);
            responseCode = res.getStatusCode();

            Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
        }
    }
}
