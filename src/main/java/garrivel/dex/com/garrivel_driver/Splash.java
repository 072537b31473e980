/*
 * Shows the startup screen, fetches the driver configuration from the server and decides whether
 * the installed build can continue or must be updated. onCreate fills in default language
 * preferences and sets the warning text. With a network it starts
 * GetDriverAppConfigurationAsyncTask; without one it only shows a confirmation. The task stores
 * the server's settings into preferences and static fields in the background. Back on the UI
 * thread it compares versions and either starts the AppLanguage task or opens the update prompt
 * through checkVersion. isSplashOpen, flipped by onResume and onPause, decides together with
 * pendingUpdateMessage whether that prompt shows at once or on the next resume.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.AppLanguage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    private boolean isSplashOpen = true; // The version dialog is only shown while the splash is visible
    /**
     * Version string read from the first data entry of the response; written on the background
     * thread and read in onPostExecute.
     */
    private String onlineVersion;
    DatabaseHandler db;
    Context context;
    /**
     * Shared by the task's background and UI steps: the HTTP response code, or the code
     * Helper.HandleException returns when the request throws; onPostExecute branches on it.
     */
    int statusCode = 0;
    TransparentProgressDialog progressDialog;
    private String localInstallVersion;
    private String pendingUpdateMessage; // an update prompt that came while paused, shown on resume

    /**
     * Initial Call method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        context = this;

        Typeface  avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        // Database helper used for every localized label on this screen, including the ones
        // checkVersion reads.
        db = Helper.getDataBaseHandlerObject(context);

        TextView warningText = (TextView) findViewById(R.id.warningtext);
        // If language is not set then apply default language = English
        if(Helper.loadSavedPreferenceInteger("languageId",this) == -1){

            // A stored value of -1 is treated as unset; Constant.languageId is assigned only on
            // this first-run path.
            Helper.savePreferenceInteger("languageId", 1, this);
            Constant.languageId = 1;
        }

        // A stored name of "default" is read as unset and replaced with English, so the check
        // below takes the bundled string resource.
        if(Helper.loadSavedPreferenceString("languageName",this).equalsIgnoreCase("default")){
            Helper.savePreferenceString("languageName", "English", this);
        }

        // English uses R.string.warning; any other language looks the label up in the database by
        // the saved language id.
        if(Helper.loadSavedPreferenceString("languageName",this).equalsIgnoreCase("English")){
            warningText.setText(R.string.warning);
        } else {
            warningText.setText(db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this), "warning"));
        }
        warningText.setTypeface(avenir);

        // The configuration request runs only with a network; otherwise the localized
        // no-connection text goes to Helper.Confirmation and no request is made.
        if(Helper.isNetworkAvailable(Splash.this)){
           new GetDriverAppConfigurationAsyncTask().execute();

        }else {
            Helper.Confirmation(context, db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this), "internetConnectionNetNew"), 2, this);
        }
        // Crash reporting is started whatever the network state was.
        startFabric();

        // Landscape on tablets, portrait on phones
        if( Helper.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

    }

    /**
     * Resume Activity and set boolean value to true
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Raised again on every resume, so a version result that arrives after the user comes back
        // can still show its dialog; one that arrived while paused is shown now.
        isSplashOpen = true;
        // The field is cleared before the call so a deferred prompt is shown once; isSplashOpen is
        // already true here, so checkVersion shows it rather than storing it again.
        if (pendingUpdateMessage != null) {
            String message = pendingUpdateMessage;
            pendingUpdateMessage = null;
            checkVersion(this, message);
        }
    }

    /**
     * Pause Activity and set boolean value to false
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so checkVersion does not show a dialog over an activity that is no
        // longer in front. A result that arrives while paused is kept and shown on resume.
        isSplashOpen = false;
    }

    protected void startFabric() {
        // Fabric is initialised on its own thread so the splash screen does not wait for it; any
        // exception it throws is caught and dropped.
        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Fabric.with(Splash.this, new Crashlytics());
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }

    /**
     * To check the new app is available to download or not
     *
     * @param ctx
     * @param message
     */
    private void checkVersion(final Context ctx, String message) {
        // Builds a new prompt on each call; it cannot be cancelled and its "no" button is hidden
        // below, so the only way out is the "yes" button that leaves for the store page.
        final Dialog dialogPreview = new Dialog(ctx, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialogPreview.setContentView(R.layout.confirmationdialog);
        // Attributes are copied from the dialog's window, set to full width with a strong dim, and
        // applied only after show() below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;

        dialogPreview.setCancelable(false);

        final Typeface avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);

        // The header shows the message argument; both button labels come from database labels for
        // the saved language id.
        headerText.setTextSize(30);
        headerText.setText(message);

        deleteText.setText(db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this), "yes"));
        cancelText.setText(db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",this), "no"));

        cancelText.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);

        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        // This listener only matters if cancelLayout is made visible; it just dismisses the
        // dialog.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogPreview.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the app's store listing through ACTION_VIEW and finishes the splash, so it
                // is no longer on the back stack when the user returns.
                String url = "https://play.google.com/store/apps/details?id=garrivel.dex.com.garrivel_driver";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                finish();
                dialogPreview.dismiss();
            }
        });

        // Held back while the activity is paused (see onPause) and shown on resume.
        if(isSplashOpen){

            // setAttributes comes after show() so the width and dim settings apply to the shown
            // window.
            dialogPreview.show();
            dialogPreview.getWindow().setAttributes(lp);

        } else {
            // Only the text is kept; onResume passes it back to this method, which builds a fresh
            // dialog.
            pendingUpdateMessage = message;
        }
    }

    private void callActivity() {

            // After one second, opens Home with timerStatus true when the saved isLoggedIn flag
            // equals YES in any letter case, else Login; finish() in both branches removes the
            // splash from the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Helper.loadSavedPreferenceString("isLoggedIn",Splash.this).equalsIgnoreCase("YES")) {
                        Intent intent = new Intent(Splash.this, Home.class);
                        intent.putExtra("timerStatus", true);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Splash.this, Login.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    public class GetDriverAppConfigurationAsyncTask extends AsyncTask<String, Integer, Void> {

        /**
         * Starts as the failure code and changes only when a 200 response's errorCode is parsed,
         * so a response that never reaches that step counts as a failure.
         */
        int errorCode = Constant.errorCodeFail;
        private boolean onError = false;
        /**
         * Parsed response body, kept so onPostExecute can show its msg field when errorCode
         * reports failure.
         */
        private JSONObject object;

        @Override
        protected void onPreExecute() {

            progressDialog = new TransparentProgressDialog(Splash.this, R.mipmap.ic_launcher, "");
        }

        @Override
        protected Void doInBackground(String... params) {

            HttpURLConnection con = null;
            try {
                String targetUrl = Constant.BASEURL + "GetDriverAppConfiguration";
                System.out.println("Base Url : " + targetUrl);
                URL url = new URL(targetUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // Up to 15 seconds to connect and 10 seconds per read before the request throws
                // into the outer catch.
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);

                // The code is read before the body; for an error status getInputStream throws, and
                // statusCode is then replaced in the outer catch.
                statusCode = con.getResponseCode();
                StringBuilder sb = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String responseText;
                // Lines are joined back with newlines; only a 200 body is parsed as JSON.
                while ((responseText = in.readLine()) != null) {
                    sb.append(responseText + "\n");
                }
                in.close();

                responseText = sb.toString();

                if (statusCode == 200)
                    object = new JSONObject(responseText);

                System.out.println("Obeject : " + object + " code : " + statusCode);

                if (statusCode == 200) {

                    // errorCode arrives as a string; a non-numeric value throws into the outer
                    // catch, which replaces statusCode.
                    errorCode = Integer.parseInt(object.getString("errorCode"));

                    if (errorCode == Constant.errorCodeSuccess) {

                        JSONArray array = object.getJSONArray("data");

                        // Only the first entry of data is read; an empty array leaves
                        // onlineVersion unset and stores no settings.
                        if (array.length() > 0) {

                            // This local shadows the task's object field, so the field still holds
                            // the whole response for onPostExecute.
                            JSONObject object = array.getJSONObject(0);

                            // onlineVersion is set before the inner try, so the version check in
                            // onPostExecute still runs when a later setting fails to parse.
                            onlineVersion = object.getString("androidDriverAppVersion");

                            // Settings are stored one after another; a missing key or non-numeric
                            // value throws to the catch at the end, keeping what was saved before
                            // it and skipping everything after.
                            try {

                                Helper.savePreferenceString("onlineVersion",onlineVersion, Splash.this);

                                System.out.println("OnLine Version: " + Helper.loadSavedPreferenceString("onlineVersion",Splash.this));

                                // Set pickUp Detection range
                                int pickUpDetectionRange = Integer.parseInt(object.getString("pickupDeaconDetectionRange"));

                                // Set dropOff Detection range
                                int dropOffDetectionRange = Integer.parseInt(object.getString("dropoffBeaconDetectionRange"));

                                // Set Location Request time
                                int locationRequestTime = Integer.parseInt(object.getString("pushLocationTimer"));

                                // Set Bus check in Time
                                int checkinCheckoutServices = Integer.parseInt(object.getString("checkinCheckoutServiceTime"));

                                // Set Auto Route Selection Time
                                int autoRouteProgressTime = Integer.parseInt(object.getString("autoRouteSelectionTime"));

                                //Set DummyRoutes
                                AppData.DummyRoutes = object.getString("dummyRoutes").split(";");

                                //Set initial speed to 0
                                Helper.savePreferenceString("speed","0.0",Splash.this);

                                // Set Term Condition
                                Helper.savePreferenceString("termCondition",object.getString("termsAndConditionsPageUrl"),Splash.this);
                                // Like AppData.DummyRoutes above, which is split on ';' so "a;b"
                                // gives two entries, the page content goes into a static field and
                                // is not saved to preferences.
                                Constant.TERM_CONDITION = object.getString("termsAndConditionsPageContent");

                                // Set Forget Password
                                Helper.savePreferenceString("forgetPassword",object.getString("forgotPasswordPageUrl"),Splash.this);

                                // Set Auto Start Distance
                                Helper.savePreferenceInteger("autoStartBusDistance",Integer.parseInt(object.getString("autoStartBusDistance")),Splash.this);

                                // Set Auto Start Bus Flag
                                Helper.savePreferenceInteger("autoStartBusFlag",Integer.parseInt(object.getString("autoStartBusFlag")),Splash.this);

                                // Set Voice delay time
                                Helper.savePreferenceInteger("voiceCalloutDelay",Integer.parseInt(object.getString("voiceCalloutDelay")),Splash.this);

                                // Set last location time
                                Helper.savePreferenceInteger("updateLastLocationTime", Integer.parseInt(object.getString("updateLastLocationTime")), Splash.this);

                                //Set speedCheck value
                                Helper.savePreferenceInteger("speedCheck", Integer.parseInt(object.getString("speedCheck")), Splash.this);

                                // distance Between Lat Lang
                                Helper.savePreferenceInteger("distanceBetweenLatLang",Integer.parseInt(object.getString("distanceBetweenLatLong")),Splash.this);

                                // Set Pic Up Range
                                Helper.savePreferenceInteger("detectionRangePickUp",pickUpDetectionRange,Splash.this);

                                // Set Drop Off Range
                                Helper.savePreferenceInteger("detectionRangeDropOff",dropOffDetectionRange,Splash.this);

                                // Set Location Time
                                Helper.savePreferenceInteger("pushLocationTime",locationRequestTime,Splash.this);

                                // Set Check In Service Time
                                Helper.savePreferenceInteger("checkInServiceTime",checkinCheckoutServices,Splash.this);

                                // Set start time difference
                                Helper.savePreferenceInteger("startTimeDifference", Integer.parseInt(object.getString("startTimeDifference")),Splash.this);

                                // Set end time difference
                                Helper.savePreferenceInteger("endTimeDifference",Integer.parseInt(object.getString("endTimeDifference")),Splash.this);

                                // Set Auto Route Progress Time
                                Helper.savePreferenceInteger("autoRouteSelectionTime",autoRouteProgressTime, Splash.this);

                                // Set Auto Route Progress Flag
                                Helper.savePreferenceInteger("autoRouteSelectionFlag", Integer.parseInt(object.getString("autoRouteSelectionFlag")), Splash.this);

                                // Set allowed route selection time before start
                                Helper.savePreferenceInteger("allowRouteSelectionBeforeTime", Integer.parseInt(object.getString("allowRouteSelectionBeforeTime")), Splash.this);

                                // Set Interval Time For Service Hit - PickUp
                                Helper.savePreferenceInteger("serviceHitIntervalTimeForStudentOffBoardPickUp", Integer.parseInt(object.getString("intervalTimeForStudentOffBoardPickup")),Splash.this);

                                // Set Interval Time For Service Hit - DropOff
                                Helper.savePreferenceInteger("serviceHitIntervalTimeForStudentOffBoardDropOff", Integer.parseInt(object.getString("intervalTimeForStudentOffBoardDropoff")),Splash.this);

                                // Set Student Drop Time For Check OUT - PickUp
                                Helper.savePreferenceInteger("studentDropTimeIntervalForCheckOutPickUp", Integer.parseInt(object.getString("studentDropTimeIntervalForCheckoutPickup")),Splash.this);

                                // Set Student Drop Time For Check OUT - DropOff
                                Helper.savePreferenceInteger("studentDropTimeIntervalForCheckOutDropOff", Integer.parseInt(object.getString("studentDropTimeIntervalForCheckoutDropoff")),Splash.this);

                                // recordStudentDetectionFlag
                                Helper.savePreferenceInteger("recordStudentDetectionFlag", Integer.parseInt(object.getString("recordStudentDetectionFlag")),Splash.this);

                                // Each timeout has its own try, so a missing or unreadable key
                                // falls back to 15000 without affecting the other.
                                try {
                                    // Write connect timeout, 15000 when missing
                                    Constant.sessionWriteConnectTimeout = object.getInt("sessionWriteConnectTimeout");
                                }catch (JSONException e){
                                    Constant.sessionWriteConnectTimeout= 15000;
                                }

                                try {
                                    // Read connect timeout, 15000 when missing
                                    Constant.sessionReadConnectTimeout = object.getInt("sessionReadConnectTimeout");
                                }catch (JSONException e){
                                    Constant.sessionReadConnectTimeout= 15000;
                                }

                                System.out.println("Auto: " + Helper.loadSavedPreferenceInteger("autoStartBusFlag",Splash.this));

                            } catch (Exception e) {
                                // Failures here are only printed; statusCode and errorCode keep
                                // their success values, so onPostExecute still goes on to the
                                // version check.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the request or the outer parsing becomes the status code
                // Helper.HandleException returns; unless it is 200, onPostExecute hands it to
                // ShowAlertByStatusCode.
                statusCode = Helper.HandleException(e, Splash.this).getStatusCode();
            } finally {
                // Runs on every path, including after an exception, so the connection is always
                // released.
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after doInBackground, so dialogs and the next task can be
            // started from here.
            if (statusCode == 200) {

                if (errorCode == Constant.errorCodeSuccess) {

                    // The installed version is this literal, not read from the package; both
                    // strings are wrapped in Version for the comparison.
                    localInstallVersion = "3.02";

                    Version installedVersion = new Version(localInstallVersion);
                    Version serverVersion = new Version(onlineVersion);

                    // -1 means the online version is newer than the installed one
                    if (installedVersion.compareTo(serverVersion) != -1) {

                        // Any result other than -1, including equal versions, starts the
                        // AppLanguage task instead of the update prompt.
                        AppLanguage language = new AppLanguage(Splash.this, Splash.this);
                        language.execute();

                    } else {

                        // The prompt text is the localized newVersionAvailable label; checkVersion
                        // shows it now or keeps it for onResume.
                        checkVersion(Splash.this, db.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",Splash.this), "newVersionAvailable"));
                    }
                } else {
                    // The server answered but refused: its msg is shown.
                    Helper.Confirmation(Splash.this, object.optString("msg"), 2, Splash.this);
                }
            } else {

                // A non-200 code, whether sent by the server or returned by HandleException, is
                // turned into an alert by Helper.
                Helper.ShowAlertByStatusCode(statusCode, Splash.this, Splash.this);
            }
        }
    }

}
