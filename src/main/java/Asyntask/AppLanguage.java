/*
 * Keeps the device's language tables in step with the server at startup. onPreExecute shows a
 * progress dialog. doInBackground picks a cache date, posts it with the app type id, and on HTTP
 * 200 parses the first data entry into the LanguageId and LanguageValue tables. onPostExecute
 * dismisses the dialog and chooses between navigation and an alert. Each table is cleared and
 * refilled only when its array in the response is non-empty, so an empty array leaves the stored
 * rows as they were.
 */
package Asyntask;

import Model.LanguageId;
import Model.LanguageValue;
import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.Home;
import garrivel.dex.com.garrivel_driver.Login;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches language ids and label values from "GetAppResources", replaces the local language tables
 * with them, then opens Home or Login. The field responseCode carries the HTTP or exception status from
 * doInBackground to onPostExecute.
 */
public class AppLanguage extends AsyncTask<Void, Void, Void> {
    //global Variables...
    private Context ctx;
    private TransparentProgressDialog progressDialog;
    Activity activity;
    /**
     * Starts at 0 and is overwritten by the HTTP status or by HandleException's status;
     * onPostExecute treats only 200 as success and passes any other value to
     * ShowAlertByStatusCode.
     */
    int responseCode = 0;
    /**
     * Collects the parsed rows so that each table gets one bulk insert after its parse loop, not
     * one insert per entry.
     */
    List<LanguageId> languageIdList = new ArrayList<>();
    List<LanguageValue> languageValueList = new ArrayList<>();
    DatabaseHandler databaseHandler;
    /**
     * Assigned only in the HTTP 200 branch of doInBackground, and onPostExecute reads errorCode
     * and msg from it only when responseCode is still 200.
     */
    private JSONObject object;

    public AppLanguage(Activity activity, Context context) {
        this.ctx = context;
        this.activity = activity;
        databaseHandler = Helper.getDataBaseHandlerObject(ctx);
        progressDialog = new TransparentProgressDialog(ctx, R.mipmap.ic_launcher, "");

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        try {
            // Any exception from show is turned into a status code and an alert, and the task
            // still goes on to doInBackground.
            progressDialog.show();
        } catch (final Exception e) {
            int statusCode = Helper.HandleException(e, ctx)
                    .getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            System.out.println("Number Of Row : " + databaseHandler.getNumberOfRow());
            String cacheDate;
            // A fixed zero date is sent when getNumberOfRow reports 0, or when the saved
            // preference still holds "default"; otherwise the last saved UTC time goes out.
            // Example: rows present and a saved time in the preference, so that saved time becomes
            // languageCacheDate.
            if (databaseHandler.getNumberOfRow() == 0) {
                cacheDate = "0000-00-00 00:00:00";
            } else {
                if (Helper.loadSavedPreferenceString("languageCacheDate", ctx).equalsIgnoreCase("default")) {
                    cacheDate = "0000-00-00 00:00:00";
                } else {
                    cacheDate = Helper.loadSavedPreferenceString("languageCacheDate", ctx);
                }
            }
            final HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("typeId", Constant.typeId);
            pairs.put("languageCacheDate", cacheDate);
            System.out.println("Pairs : " + pairs);
            // Runs synchronously on the background thread, and its status code drives every later
            // branch of this task.
            final ServiceResponse res = Helper.ExecuteHttpRequest("GetAppResources", pairs, ctx);
            responseCode = res.getStatusCode();

            System.out.println("ResponseText : " + res.getStatusCode());
            System.out.println("ResponseText : " + res.getResponseText());

            // Any non-200 status skips parsing entirely, so the stored tables are left untouched.
            if (responseCode == 200) {
                object = new JSONObject(res.getResponseText());

                // Only the first element of "data" is read. A missing key throws a JSONException,
                // and the catch below replaces responseCode with the status from HandleException.
                JSONObject details = object.getJSONArray("data").getJSONObject(0);
                JSONArray langIdArray = details.getJSONArray("appLanguage");
                System.out.println("langIdArray : " + langIdArray.length());
                JSONArray langValueArray = details.getJSONArray("appResource");

                // The new cache date is saved before parsing, so it advances even if
                // parseLanguageId then throws. It is saved only when the language-id array is
                // non-empty, so a response carrying only resources keeps the old date.
                if (langIdArray.length() > 0) {
                    databaseHandler.deleteLangId();
                    Helper.savePreferenceString("languageCacheDate", Helper.utcDateTime(), ctx);
                    parseLanguageId(langIdArray);
                }
                // The resource table is cleared and refilled independently of the id table above;
                // either one can be updated alone.
                if (langValueArray.length() > 0) {
                    databaseHandler.deleteLangValue();
                    parseLanguageValueName(langValueArray);
                }
            }
        } catch (final Exception e) {
            // Any failure, including a missing JSON key, replaces responseCode so that
            // onPostExecute shows the matching alert rather than navigating.
            responseCode = Helper.HandleException(e, ctx)
                    .getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Dismissed first so that the dialog is gone before either navigation or an alert
            // appears.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (responseCode == 200) {
                // HTTP 200 alone is not enough: the body's errorCode must equal errorCodeSuccess.
                // A fail code shows the server's msg, and any other code does nothing, leaving the
                // user on the current screen.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    callActivity();
                } else if (object.getInt("errorCode") == Constant.errorCodeFail) {
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                }
            } else {
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        } catch (final Exception e) {
            responseCode = Helper.HandleException(e, ctx)
                    .getStatusCode();
            Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
        }
    }

    /**
     * Waits one second on a Handler created on the main thread. It then starts Home with
     * timerStatus true if the isLoggedIn preference is "YES" in any case, otherwise Login, and
     * finishes the current activity either way.
     */
    private void callActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Helper.loadSavedPreferenceString("isLoggedIn", ctx.getApplicationContext()).equalsIgnoreCase("YES")) {
                    Intent intent = new Intent(ctx.getApplicationContext(), Home.class);
                    intent.putExtra("timerStatus", true);
                    ctx.startActivity(intent);
                    activity.finish();
                } else {
                    Intent inte = new Intent(ctx, Login.class);
                    ctx.startActivity(inte);
                    activity.finish();
                }
            }
        }, 1000);
    }

    //Parsing Language Id...
    private void parseLanguageId(JSONArray langIdArray) {
        // Each entry is parsed on its own; a JSONException for one entry is caught and the loop
        // continues, so the insert after the loop still gets every other row. An absent or null
        // field keeps its default of -1 or null. A non-numeric languageId throws
        // NumberFormatException, which this catch does not take; it goes to doInBackground's
        // handler and addLangId is skipped.
        for (int j = 0; j < langIdArray.length(); j++) {
            try {
                JSONObject langObject = langIdArray.getJSONObject(j);
                int langId = -1;
                String languageName = null;
                String languageShortCode = null;
                if (!langObject.isNull("languageId")) {
                    langId = Integer.valueOf(langObject.optString("languageId"));
                }
                if (!langObject.isNull("languageName")) {
                    languageName = (langObject.optString("languageName"));
                }
                if (!langObject.isNull("languageShortCode")) {
                    languageShortCode = (langObject.optString("languageShortCode"));
                }
                System.out.println(" " + langId + "  " + languageName + " " + languageShortCode);
                languageIdList.add(new LanguageId(langId, languageShortCode, languageName));
            } catch (JSONException e) {
                System.out.println("Exception : " + e);
                responseCode = Helper.HandleException(e, ctx)
                        .getStatusCode();
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        }
        // Inserted once, after the loop, into the table that doInBackground emptied with
        // deleteLangId just before this call.
        databaseHandler.addLangId(languageIdList);
    }

    //Parsing Language Values...
    private void parseLanguageValueName(JSONArray langNameValue) {
        // Mirrors parseLanguageId: id and languageId default to -1, label and value to null, each
        // entry is parsed independently, and one addLanguageValue call follows the loop.
        for (int j = 0; j < langNameValue.length(); j++) {
            try {
                JSONObject langObject = langNameValue.getJSONObject(j);
                int langId = -1, id = -1;
                String languageLabel = null;
                String languageValue = null;
                if (!langObject.isNull("id")) {
                    id = Integer.valueOf(langObject.optString("id"));
                }

                if (!langObject.isNull("languageId")) {
                    langId = Integer.valueOf(langObject.optString("languageId"));
                }

                if (!langObject.isNull("labelName")) {
                    languageLabel = (langObject.optString("labelName"));
                }

                if (!langObject.isNull("labelValue")) {
                    languageValue = (langObject.optString("labelValue"));
                }
                languageValueList.add(new LanguageValue(id, langId, languageLabel, languageValue));

            } catch (JSONException e) {
                responseCode = Helper.HandleException(e, ctx)
                        .getStatusCode();
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        }
        databaseHandler.addLanguageValue(languageValueList);
    }

}
