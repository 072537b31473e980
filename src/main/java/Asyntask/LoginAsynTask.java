/*
 * Sends a login request on a background thread and, if it succeeds, saves the session and starts
 * the verification step. onPreExecute shows a progress dialog and takes latitude and longitude
 * from the GPS fix, or from the network fix when GPS has none. doInBackground posts the
 * coordinates with the phone number, password and device details. onPostExecute then either saves
 * the token and chains VerifyAsynTask, or shows an "unauthorised" alert or a status-code alert.
 * The fields responseCode and object carry the result from the worker thread to the UI thread, and
 * AsyncTask orders these callbacks.
 */
package Asyntask;

import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.AppLocationService;
import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs the driver in with the phone number saved in preferences and the password it is given. On success it stores
 * the bearer token and user id, then chains a VerifyAsynTask.
 */
public class LoginAsynTask extends AsyncTask<Void, Void, Void> {

    private Context ctx;
    private Activity activity;
    private String password;

    private TransparentProgressDialog progressDialog;

    private JSONObject object;
    /**
     * Stays 0 until doInBackground sets it to the HTTP status, or to the code HandleException maps
     * a failure to. onPostExecute branches only on this value.
     */
    int responseCode = 0;

    /**
     * Both default to 0.0 and stay there when neither provider returns a fix, so the request then
     * sends "0.0" for each coordinate.
     */
    double latitude;
    double longitude;

    public LoginAsynTask(Activity activity, Context ctx, String password) {
        this.activity = activity;
        this.ctx = ctx;
        this.password = password;
        // Built in the constructor so the dialog exists before onPreExecute shows it, which means
        // the given context must be able to host a dialog.
        progressDialog = new TransparentProgressDialog(this.ctx, R.mipmap.ic_launcher, "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {

            progressDialog.show();

            AppLocationService appLocationService = new AppLocationService(ctx);
            Location gpsLocation = appLocationService.getLocation(LocationManager.GPS_PROVIDER);

            if (gpsLocation != null) {
                latitude = gpsLocation.getLatitude();
                longitude = gpsLocation.getLongitude();
            }
            // The network provider is asked only when GPS gave nothing. A null network fix also
            // leaves the coordinates at 0.0.
            if (gpsLocation == null) {
                Location nwLocation = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                if (nwLocation != null) {
                    latitude = nwLocation.getLatitude();
                    longitude = nwLocation.getLongitude();
                }
            }
        } catch (Exception e) {
            ServiceResponse res = Helper.HandleException(e, ctx);
            int StatusCode = res.getStatusCode();
            Helper.ShowAlertByStatusCode(StatusCode, activity, ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            // The phone number is read from preferences, so it must be saved before execute() is
            // called. The password is kept in memory only.
            String phoneNumber = Helper.loadSavedPreferenceString("phoneNumber", ctx);

            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("userName", phoneNumber);
            pairs.put("password", password);
            pairs.put("deviceModal", Helper.getDeviceName());
            pairs.put("deviceDatetime", Helper.localTimeSave());
            pairs.put("os", "Android");
            pairs.put("version", Helper.getDeviceOS());
            pairs.put("latitude", String.valueOf(latitude));
            pairs.put("longitude", String.valueOf(longitude));
            pairs.put("ipAddress", Helper.getIPAddress());
            pairs.put("typeId", Constant.typeId);
            pairs.put("roleId", "300");


            ServiceResponse res = Helper.ExecuteHttpRequest("Login", pairs, ctx);
            responseCode = res.getStatusCode();
            // The body is parsed only on 200. For any other status object stays null, and
            // onPostExecute does not read it because each non-200 branch there uses responseCode
            // alone.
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

        DatabaseHandler dbHandler = Helper.getDataBaseHandlerObject(ctx);
        try {
            if (responseCode == 200) {
                // A 200 reply whose errorCode matches neither the success nor the fail value shows
                // nothing; the dialog is simply dismissed.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    JSONArray data = object.getJSONArray("data");
                    if (data.length() > 0) {
                        JSONObject details = data.getJSONObject(0);
                        // The saved value already carries the prefix: token abc is stored as
                        // "Bearer abc", so readers of userToken can use it as is.
                        String tokenValue = "Bearer " + details.getString("token");
                        Helper.savePreferenceString("userToken", tokenValue, ctx);
                        JSONObject jObject = details.getJSONObject("userData");
                        Helper.savePreferenceString("userId", jObject.getString("userId"), ctx);
                        // The stored phone number is overwritten with the server's userName, so
                        // the next login reads the server's form of it.
                        Helper.savePreferenceString("phoneNumber", jObject.getString("userName"), ctx);
                        // Started only after userToken, userId and phoneNumber are written, so
                        // those preferences are in place when it runs.
                        VerifyAsynTask verifyTask = new VerifyAsynTask(activity, ctx);
                        verifyTask.execute();
                    } else {
                        Helper.Confirmation(ctx, dbHandler.getTextForLabel(Constant.languageId, "unauthorised"), 0, activity);
                    }

                } else if (object.getInt("errorCode") == Constant.errorCodeFail) {
                    Helper.Confirmation(ctx, dbHandler.getTextForLabel(Constant.languageId, "unauthorised"), 0, activity);
                }
            } else if (responseCode == 400) {
                Helper.Confirmation(ctx, dbHandler.getTextForLabel(Constant.languageId, "unauthorised"), 0, activity);
            } else {
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        } catch (Exception e) {
            ServiceResponse res = Helper.HandleException(e, ctx);
            int StatusCode = res.getStatusCode();
            Helper.ShowAlertByStatusCode(StatusCode, activity, ctx);
        }
        // Placed after the try/catch so the dialog closes on the success path and on the handled
        // error paths alike.
        progressDialog.dismiss();
    }

}
