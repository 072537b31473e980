/*
 * Refreshes the cached SOS message templates from the server, then opens the SOS screen. The
 * constructor reads the local templates. doInBackground sends the date of the last one as the
 * cache date, together with the saved routeId, and stores each returned template through
 * addSOSFromServer. onPostExecute opens SosView on a 200 status, shows a one-time session-expired
 * prompt on the session timeout code, and otherwise shows a status-code alert.
 */
package Asyntask;

import Model.ServiceResponse;
import Model.Sos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.SosView;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class   SosAsyncTask extends AsyncTask<Void, Void, Void> {

    Context ctx;
    Activity activity;

    TransparentProgressDialog progressDialog;
    int responseCode;
    JSONObject object;
    DatabaseHandler databaseHandler;

    List<Sos> sosList;

    public SosAsyncTask(Context context, Activity activity) {
        this.activity = activity;
        this.ctx = context;
        progressDialog = new TransparentProgressDialog(ctx, R.mipmap.ic_launcher, "");

        databaseHandler = Helper.getDataBaseHandlerObject(context);
        // Loaded on the calling thread when the task is built. Only the last entry's date is used,
        // as the cache date sent to the server.
        sosList = databaseHandler.getAllSos();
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
    protected Void doInBackground(Void... voids) {
        try {
            String sosDate;
            if (sosList.size() > 0) {
                sosDate = sosList.get(sosList.size() - 1).getDate();
            } else {
                // With no cached templates, this fixed date is sent as the cache date.
                sosDate = "0000-00-00";
            }
            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("SOSCacheDate", sosDate);
            // routeId is stored as an integer preference and sent as its decimal string.
            pairs.put("routeId", String.valueOf(Helper.loadSavedPreferenceInteger("routeId", ctx)));
            ServiceResponse res = Helper.ExecuteHttpRequest("GetSOSTemplate", pairs, ctx);
            responseCode = res.getStatusCode();
            if (responseCode == 200) {
                object = new JSONObject(res.getResponseText());
                // Templates are stored only when errorCode is the success value. Otherwise
                // responseCode stays 200 and SosView still opens.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    JSONArray data = object.getJSONArray("data");
                    // Only the first element of data is read.
                    JSONObject details = data.getJSONObject(0);
                    JSONArray sosArray = details.getJSONArray("sos_templates");
                    if (sosArray.length() > 0) {
                        for (int j = 0; j < sosArray.length(); j++) {
                            JSONObject sosObject = sosArray.getJSONObject(j);
                            // The id arrives as a string and is parsed here. A non-numeric id
                            // throws, the catch replaces responseCode, and SosView is then not
                            // opened.
                            int sosId = Integer.valueOf(sosObject.getString("notificationTemplateId"));
                            String sosText = sosObject.getString("notificationText");
                            // Each stored template is stamped with the current UTC time from
                            // Helper.utcDateTime, not with a date from the server.
                            databaseHandler.addSOSFromServer(new Sos(sosId, Helper.utcDateTime(), sosText));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an empty data array that makes getJSONObject(0) throw,
            // becomes a status code here. onPostExecute then shows an alert instead of SosView.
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
            if (responseCode == 200) {
                Intent intent = new Intent(ctx, SosView.class);
                activity.startActivity(intent);
            } else if (responseCode == Constant.sessionTimeOut) {
                // expiredSession works as a one-shot flag. The prompt shows only while it is 1,
                // and it is reset to 0 first, so later tasks that hit the same timeout stay
                // silent.
                if (Helper.loadSavedPreferenceInteger("expiredSession", ctx) == 1) {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, activity);
                }
            } else {
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        } catch (Exception e) {
            ServiceResponse res = Helper.HandleException(e, ctx);
            int StatusCode = res.getStatusCode();
            Helper.ShowAlertByStatusCode(StatusCode, activity, ctx);
        }

    }
}
