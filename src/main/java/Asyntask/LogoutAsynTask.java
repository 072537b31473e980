/*
 * Logs the driver out on a background thread and, if the reply succeeds, returns the app to the
 * login screen. doInBackground sends the saved userId. onPostExecute closes the dialog and stops
 * the services. It then either marks the user as logged out and finishes the tracked activities,
 * or shows a status-code alert.
 */
package Asyntask;

import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.Login;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class LogoutAsynTask extends AsyncTask<Void, Void, Void> {

    private Context ctx;
    private Activity activity;

    private TransparentProgressDialog progressDialog;

    private JSONObject object;
    /**
     * Holds the HTTP status, or the code HandleException maps a failure to; object is set only
     * when this is 200.
     */
    int responseCode;

    public LogoutAsynTask(Activity activity, Context ctx) {
        this.activity = activity;
        this.ctx = ctx;
        progressDialog = new TransparentProgressDialog(this.ctx, R.mipmap.ic_launcher, "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog.show();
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
            pairs.put("userId", Helper.loadSavedPreferenceString("userId", ctx));
            ServiceResponse res = Helper.ExecuteHttpRequest("Logout", pairs, ctx);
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
            progressDialog.dismiss();
            // The services are stopped before the response is checked, so they stop even when the
            // server rejects the logout.
            Helper.stopServiceBoth(ctx);
            if (responseCode == 200) {
                // When the status is 200 but errorCode is not the success value, nothing further
                // happens: no alert and no navigation.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    Helper.savePreferenceString("isLoggedIn", "NO", ctx);
                    Intent inte = new Intent(ctx, Login.class);
                    // Login is started before the loop, so finishing the activities in
                    // Constant.opendActivity still leaves Login in front.
                    activity.startActivity(inte);
                    // Every entry in the shared list is finished, including the calling activity
                    // if it was added to that list.
                    for (int k = 0; k < Constant.opendActivity.size(); k++) {
                        Constant.opendActivity.get(k).finish();
                    }
                }
            } else {
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        } catch (Exception e) {
            ServiceResponse res = Helper.HandleException(e, ctx);
            responseCode = res.getStatusCode();
            Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
        }
    }
}
