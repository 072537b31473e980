/*
 * Runs the driver login screen. It builds the form with labels looked up through the database
 * handler for the saved language, checks that the phone and password fields are filled, and then
 * starts LoginAsynTask when a network is available. It also registers the device for push messages
 * and stores the token in the "deviceToken" preference. It then checks the device location
 * settings through GoogleApiClient and can show a system dialog to change them; if the user
 * cancels that dialog, the activity closes. In onCreate, isMobile, Constant.languageId and
 * databaseHandler must be set before init(), because init reads all three.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LoginAsynTask;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Login extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that links startResolutionForResult in settingLocationRequest to the matching
     * case in onActivityResult.
     */
    static final int REQUEST_LOCATION = 199;
    DatabaseHandler databaseHandler;
    private EditText ePhoneNumber;
    private String projectNumber = "YOUR_GCM_PROJECT_NUMBER";
    private Context context;
    private String mPhoneNumber;
    private EditText password;
    private Button passwordVerify;
    private TextView termcondition;
    private TextView forgetPassword;
    /**
     * Set in onCreate before init() runs; init uses it to choose between the phone and tablet text
     * sizes.
     */
    boolean isMobile = false;
    /**
     * Built once by settingLocationRequest and disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the phone field can be
        // filled in advance.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Helper.setStatusBarColor(this, true);

        // Tablets are locked to sensor landscape and phones to sensor portrait; the same check
        // picks the background drawable below.
        if (Helper.isTablet(this)) {

            isMobile = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {

            isMobile = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        }

        setContentView(garrivel.dex.com.garrivel_driver.R.layout.newlogin);
        context = this;
        if (Helper.isTablet(this)) {

            getWindow().setBackgroundDrawable(getResources()
                    .getDrawable(garrivel.dex.com.garrivel_driver.R.drawable.bg));
        } else {
            getWindow().setBackgroundDrawable(getResources()
                    .getDrawable(garrivel.dex.com.garrivel_driver.R.drawable.bgmobile));
        }


        // Loaded before init() because init looks up most labels with Constant.languageId.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", Login.this);

        // Must be assigned before init(), which calls databaseHandler.getTextForLabel straight
        // away.
        databaseHandler = Helper.getDataBaseHandlerObject(context);

        init();

        getDeviceToken();

        passwordVerify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // The phone field is checked first, so an empty phone shows only the phone_require
                // message even when the password is also empty.
                if (!ePhoneNumber.getText().toString().isEmpty()) {
                    if (!password.getText().toString().isEmpty()) {
                        // The number is saved before the network check, so init() fills it in next
                        // time even if this attempt never reached the server.
                        Helper.savePreferenceString("phoneNumber", ePhoneNumber.getText().toString(), Login.this);
                        // Only the password text is passed in; the activity is given as both of
                        // the first two arguments.
                        if (Helper.isNetworkAvailable(Login.this))
                            new LoginAsynTask(Login.this, Login.this, password.getText().toString()).execute();
                        else
                            Helper.showAlertInternet(getApplicationContext());

                    } else {

                        // The language id is read again from preferences here, not from
                        // Constant.languageId, so the message uses the stored choice.
                        Helper.showCustomAlertForInternet(Login.this, databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", Login.this), "password_require"));
                    }

                } else {

                    Helper.showCustomAlertForInternet(Login.this, databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", Login.this), "phone_require"));

                }
            }
        });


        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent web = new Intent(Login.this, ResetPassword.class);

                startActivity(web);
            }
        });

        termcondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent web = new Intent(Login.this, TermAndCondition.class);
                // The "URL" extra holds the key "termCondition", not an address.
                web.putExtra("URL", "termCondition");
                startActivity(web);
            }
        });

        // Runs last, after the views and listeners are in place; the settings dialog may appear
        // over the login form.
        settingLocationRequest();
    }



    /**
     * Finds each view, applies the font loaded from assets, and fills the text from label lookups
     * and saved preferences.
     */
    private void init() {

        Typeface avenir_next_book = null;
        avenir_next_book = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        passwordVerify = (Button) findViewById(garrivel.dex.com.garrivel_driver.R.id.pass_verify);
        TextView companyName = (TextView) findViewById(garrivel.dex.com.garrivel_driver.R.id.companyname);
        TextView versionNumber = (TextView) findViewById(garrivel.dex.com.garrivel_driver.R.id.versionnumber);
        TextView userType=(TextView) findViewById(garrivel.dex.com.garrivel_driver.R.id.userType);
        TextView chooseLanguage=(TextView) findViewById(garrivel.dex.com.garrivel_driver.R.id.chooseLanguage);
        final TextView  selectLanguage=(TextView) findViewById(garrivel.dex.com.garrivel_driver.R.id.selectLanguage);
        ePhoneNumber = (EditText) findViewById(garrivel.dex.com.garrivel_driver.R.id.take_input);
        password = (EditText) findViewById(garrivel.dex.com.garrivel_driver.R.id.password);
        forgetPassword = (TextView) findViewById(garrivel.dex.com.garrivel_driver.R.id.forgetpassword);
        termcondition = (TextView) findViewById(garrivel.dex.com.garrivel_driver.R.id.termcondition);
        String textHeader="<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
      /* Application font */
        passwordVerify.setTypeface(avenir_next_book);
        forgetPassword.setTypeface(avenir_next_book);
        termcondition.setTypeface(avenir_next_book);
        companyName.setTypeface(avenir_next_book);
        userType.setTypeface(avenir_next_book);
        versionNumber.setTypeface(avenir_next_book);
        chooseLanguage.setTypeface(avenir_next_book);
        selectLanguage.setTypeface(avenir_next_book);
        // If no "selectlanguage" label exists, a fixed English prompt is shown. Otherwise a colon
        // is added, so a label "Language" shows as "Language:".
        if(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", Login.this), "selectlanguage")==null){
            selectLanguage.setText("Select language: ");

        }else {
                       selectLanguage.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", Login.this), "selectlanguage")+":");

        }

        // Phones use 16 for the language texts and tablets use 20; the login button is 20 either
        // way.
        if (isMobile) {
            selectLanguage.setTextSize(16);
            chooseLanguage.setTextSize(16);

        } else {
            selectLanguage.setTextSize(20);
            chooseLanguage.setTextSize(20);

        }
        passwordVerify.setTextSize(20);
        companyName.setText(Html.fromHtml(textHeader));

        userType.setText("Driver");



        // A stored value equal to "default" (any case) means no number has been saved yet, so a
        // hint is shown instead of prefilled text.
        if (Helper.loadSavedPreferenceString("phoneNumber", Login.this).equalsIgnoreCase("default")) {
            ePhoneNumber.setHint(databaseHandler.getTextForLabel(Constant.languageId, "hintmobilenumber"));
        } else {
            ePhoneNumber.setText(Helper.loadSavedPreferenceString("phoneNumber", Login.this));

            // Puts the cursor after the prefilled text, so a 10-digit number leaves the cursor at
            // position 10.
            ePhoneNumber.setSelection(ePhoneNumber.getText().length());
        }

        password.setHint(databaseHandler.getTextForLabel(Constant.languageId, "password"));
        passwordVerify.setText(databaseHandler.getTextForLabel(Constant.languageId, "login"));
        termcondition.setText(databaseHandler.getTextForLabel(Constant.languageId, "termcondition"));
        forgetPassword.setText(databaseHandler.getTextForLabel(Constant.languageId, "changenumber"));
        versionNumber.setText(Helper.replaceAppVersion(this));
        chooseLanguage.setText(Helper.loadSavedPreferenceString("languageName",Login.this));

        chooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this activity both as context and as a second argument.
                ChooseLanguage chooseLanguage = new ChooseLanguage(Login.this, Login.this);
                chooseLanguage.showDialog();
            }
        });
        userType.setTextSize(18);
        userType.setTextColor(Color.parseColor("#ffffff"));
        ePhoneNumber.setHintTextColor(Color.parseColor("#555555"));
        password.setHintTextColor(Color.parseColor("#555555"));
    }

    /**
     * Logs a Base64 SHA digest for each signing signature of the package, then starts push
     * registration. Both caught exceptions are ignored, so registration still runs if the digest
     * step fails.
     */
    private void getDeviceToken() {
        try {
            PackageInfo info;
            info = getPackageManager().getPackageInfo("garrivel.dex.com.garrivel_driver", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }


        GCMClientManager pushClientManager = new GCMClientManager(this, projectNumber);
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {

            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                // The suffix marks the platform; a registration id "abc" is stored as
                // "abc#android".
                String deviceToken = registrationId + "#android" ;
                Helper.savePreferenceString("deviceToken", deviceToken, Login.this);
            }

            @Override
            public void onFailure(String ex) {
                // On failure nothing is written, so any "deviceToken" saved earlier stays in
                // preferences.
                super.onFailure(ex);

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The connection callbacks do no work; the settings check below is queued through its pending
     * result instead.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only if settingLocationRequest built the client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    public void settingLocationRequest() {

        // The null guard makes any later call do nothing, so the client and the settings check are
        // set up only once per activity instance.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            // connect() runs asynchronously; the settings check below is issued right away and its
            // result comes back through the callback.
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Intervals are in milliseconds: 30 * 1000 = 30000 (30 s) normally and 5 * 1000 = 5000
            // (5 s) at the fastest.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            // Only the status code is used; each branch except RESOLUTION_REQUIRED takes no
            // action.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                Log.i("STATUS","STATUSSTART");
                                // The user's answer to the dialog comes back through
                                // onActivityResult with REQUEST_LOCATION as the request code.
                                status.startResolutionForResult(Login.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }

    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only REQUEST_LOCATION is handled; results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        Log.i("STATUS","STATUSRESULT_OK");

                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not to
                        Log.i("STATUS","STATUSRESULT_CANCELED");
                        // Declining the location change closes the login screen, so login cannot
                        // go on without the required settings.
                        finish();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }

}
