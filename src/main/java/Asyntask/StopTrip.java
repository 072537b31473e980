/*
 * Tells the server a trip has ended and, if it succeeds, clears the local trip state.
 * doInBackground posts the saved tripId, the device time and a fixed typeId. On a success
 * errorCode, onPostExecute deletes the stored students and saved locations, stops the services and
 * resets the trip preferences. It updates the screen only when classCalledFrom is 1. A fail
 * errorCode shows the server message, the session timeout code shows a one-time prompt, and any
 * other status shows a status-code alert.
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
import garrivel.dex.com.garrivel_driver.Home;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class StopTrip extends AsyncTask<Void, Void, Void> {

    private Context ctx;

    private JSONObject object;
    int responseCode = 0;
    Activity activity;
    DatabaseHandler databaseHandler;
    /**
     * Only the value 1 triggers the screen update after a successful stop. Any other value clears
     * the state and leaves the screen as it is.
     */
    int classCalledFrom;
    private TransparentProgressDialog progressDialog;

    public StopTrip(Activity activity, Context context, int classCalledFrom) {
        this.classCalledFrom = classCalledFrom;
        this.ctx = context;
        this.activity = activity;
        progressDialog = new TransparentProgressDialog(this.ctx, R.mipmap.ic_launcher, "");
        // Used for label text in onPostExecute; a separate DatabaseHandler is built there for the
        // deletions.
        databaseHandler = Helper.getDataBaseHandlerObject(context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Unlike StartBus, a visible Home screen also causes the dialog to be shown.
            if (KidStop.isActivityRunning || Home.isHomeVisible || StopStudent.isStopStudentRunning) {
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
            pairs.put("typeId", "1503");
            ServiceResponse res = Helper.ExecuteHttpRequest("StopTrip", pairs, ctx);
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
            // The isShowing check is needed because the dialog was never shown when none of the
            // three screens was running.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (responseCode == 200) {
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    DatabaseHandler db = new DatabaseHandler(ctx);
                    Helper.deleteStudent(ctx);
                    db.deleteStoredLatlang();
                    Helper.stopServiceBoth(ctx);
                    // The trip preferences go back to idle values: isBuStarted becomes NO, undoing
                    // StartBus, and autoBusStart and stopSchoolId become -1.
                    Helper.savePreferenceInteger("autoBusStart", -1, ctx);
                    Helper.savePreferenceString("isBuStarted", "NO", ctx);
                    Helper.savePreferenceString("isStopBusClicked", "NO", ctx);
                    Helper.savePreferenceInteger("stopSchoolId", -1, ctx);

                    if (classCalledFrom == 1) {
                        if (Helper.isTablet(ctx)) {

                            // The start label comes from the database for Constant.languageId,
                            // whereas StartBus sets the stop label from a string resource.
                            KidStop.busStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "starttrip"));
                            KidStop.home.setVisibility(View.VISIBLE);
                            KidStop.busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30, 0);

                            // On a tablet, Home is started and the calling activity is finished.
                            // On a phone, a broadcast carries the status change instead.
                            Intent intent = new Intent(ctx, Home.class);
                            activity.startActivity(intent);
                            activity.finish();

                        } else {

                            Intent intent = new Intent("broadcastReceiverForStopTripStatusChange");
                            activity.sendBroadcast(intent);
                        }
                    }

                } else if (object.getInt("errorCode") == Constant.errorCodeFail) {
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                }
            } else if (responseCode == Constant.sessionTimeOut) {
                // The session-expired prompt shows only once across tasks, because the flag is
                // cleared before the prompt appears.
                if (Helper.loadSavedPreferenceInteger("expiredSession", ctx) == 1) {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, activity);
                }
            } else {
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed body or a view update failing, ends in a
            // status-code alert.
            ServiceResponse res = Helper.HandleException(e, ctx);
            responseCode = res.getStatusCode();

            Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
        }

    }
}
