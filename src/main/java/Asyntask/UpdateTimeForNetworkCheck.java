/*
 * Reports the current UTC time for the saved route to the server and has no screen of its own. The
 * only visible effect is a one-time session-expired prompt when the session timeout code comes
 * back. Every other result, including errors, is dropped without notice.
 */
package Asyntask;

import Model.ServiceResponse;

import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateTimeForNetworkCheck extends AsyncTask<Void, Void, Void> {

    Context ctx;
    private JSONObject object;
    int responseCode = 0;

    public UpdateTimeForNetworkCheck(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            HashMap<String, String> pairs = new HashMap<>();
            pairs.put("routeId", String.valueOf(Helper.loadSavedPreferenceInteger("routeId", ctx)));
            pairs.put("time", Helper.utcTime());
            ServiceResponse res = Helper.ExecuteHttpRequest("UpdateLocationTime", pairs, ctx);
            responseCode = res.getStatusCode();
            if (responseCode == 200) {
                // The parsed body is never read afterwards, and a 200 status needs no further
                // action.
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
            if (responseCode == 200) {

            } else if (responseCode == Constant.sessionTimeOut) {
                if (Helper.loadSavedPreferenceInteger("expiredSession", ctx) == 1) {
                    Helper.savePreferenceInteger("expiredSession", 0, ctx);
                    DatabaseHandler dbHandler = Helper.getDataBaseHandlerObject(ctx);
                    // The prompt uses the shared Constant.context and Constant.activity, because
                    // this task holds no activity of its own.
                    Helper.Confirmation(Constant.context, dbHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, Constant.activity);
                }
            }
        } catch (Exception e) {

        }
    }
}
