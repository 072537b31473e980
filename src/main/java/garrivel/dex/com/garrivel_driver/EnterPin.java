/*
 * Collects a pin and a new password typed twice, and posts them with the token and cd extras from
 * the launching intent to the ChangePasswordWithPin endpoint. onCreate wires the views, takes hint
 * texts from the DatabaseHandler label table, and attaches a watcher to each field so its
 * empty-field error updates while typing. The submit click copies the three texts into fields
 * before submitForm checks them in order, so getParams later sends exactly what was validated.
 * changePassword shows the spinner, and each Volley callback dismisses it and either closes the
 * screen on success or shows a dialog.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPin extends AppCompatActivity {

    private Button back;
    private Context context;
    private Typeface mTypeface;
    TextView header;
    /**
     * Read once in onCreate from the intent extras and sent unchanged as a request parameter; it
     * stays null if the extra was not supplied.
     */
    String token;
    String cd;
    EditText pin,password,confirmPassword;
    private TextInputLayout pinInput, passwordInput, confirmPasswordInput;
    /**
     * Built once in onCreate and reused; it is shown when a request starts and dismissed in both
     * Volley callbacks.
     */
    TransparentProgressDialog spinnerLoader;
    private Button submit;
    /**
     * Snapshots of the three fields taken on the submit click; submitForm and getParams read these
     * rather than the EditTexts, so text typed after the click does not reach the request.
     */
    String pinText, passwordText, confirmPasswordText;
    DatabaseHandler databaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are held in landscape and phones in portrait, following the device sensor within
        // that orientation.
        if (Helper.isTablet(EnterPin.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.enterpin);
        // context must be set before getDataBaseHandlerObject, which receives it and supplies the
        // label lookups used for every hint and message below.
        context=this;
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        mTypeface = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        header.setTypeface(mTypeface, Typeface.NORMAL);
        spinnerLoader = new TransparentProgressDialog(this, R.mipmap.ic_launcher, "");

        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // get the token from intent for change password
        Intent tokenIntent=getIntent();
        token=tokenIntent.getStringExtra("token");
        cd=tokenIntent.getStringExtra("cd");


        // to get the edittext input values.........
        pin = (EditText) findViewById(R.id.pin);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.renter_password);
        // Each watcher is given its own EditText, so afterTextChanged can tell which field fired
        // and recheck only that one.
        pin.addTextChangedListener(new MyTextWatcher(pin));
        password.addTextChangedListener(new MyTextWatcher(password));
        confirmPassword.addTextChangedListener(new MyTextWatcher(confirmPassword));

        //for validation edittext of change password activity
        pinInput = (TextInputLayout) findViewById(R.id.enter_pin_layout);
        passwordInput = (TextInputLayout) findViewById(R.id.password_layout);
        confirmPasswordInput = (TextInputLayout) findViewById(R.id.confirmpasswordlayout);
        submit = (Button) findViewById(R.id.submit);
        // The language id is reloaded from preferences for each label, so every hint follows the
        // currently saved language.
        pinInput.setHint(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "pin"));
        passwordInput.setHint(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "enter_code"));
        confirmPasswordInput.setHint(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "reenter_password"));
        submit.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "submit"));
        submit.setTypeface(mTypeface, Typeface.NORMAL);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinText=pin.getText().toString();
                passwordText=password.getText().toString();
                confirmPasswordText=confirmPassword.getText().toString();
                // Reading all three texts before validation keeps the checks, the request body and
                // the toasts working on the same values.
                submitForm();
            }
        });

    }

    // validation for chnage password ...............
    private void submitForm() {
        // Checks stop at the first empty field, so only that field shows an error and takes focus;
        // with the pin filled and the password empty, passwordInput gets the error and the confirm
        // field is not checked.
        if (!validateField(pinText, pin, pinInput)) {
            return;
        } else if (!validateField(passwordText, password, passwordInput)) {
            return;
        } else if (!validateField(confirmPasswordText, confirmPassword, confirmPasswordInput)) {
            return;
        } else if(passwordText.length()<6){
            Toast.makeText(EnterPin.this, "Password should be minimum 6 characters.", Toast.LENGTH_SHORT).show();
        }
        else if (!passwordText.trim().equals(confirmPasswordText.trim())) {
            Toast.makeText(EnterPin.this, "Password and Confirm Password do not match.", Toast.LENGTH_SHORT).show();
        } else {
            // The request is only built when a network is available; otherwise a localised dialog
            // is shown and nothing is sent.
            if(Helper.isNetworkAvailable(EnterPin.this)) {
                changePassword();
            }
            else {
                Helper.Confirmation(EnterPin.this, databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "internetConnectionNetNew"), 2, EnterPin.this);

            }
        }


    }

    // Checks that a field is not empty and shows the error on its layout
    private boolean validateField(String text, EditText input, TextInputLayout inputLayout) {
        // Only a zero-length string fails here, so a field holding just spaces passes this check.
        if (text.isEmpty()) {
            inputLayout.setError(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "field_required"));
            requestFocus(input);
            return false;
        } else {
            // Disabling the error both clears the message and removes the space the layout
            // reserved for it.
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    //Validation for edit text cursor when error occur
    private void requestFocus(View view) {
        // The soft keyboard is forced open only if the field actually took focus.
        if (view.requestFocus()) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    ////for Validation editText for change password
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Each field passes its own current text to validateField, so the error appears as
            // soon as a field is emptied and clears once it has text again.
            switch (view.getId()) {
                case R.id.pin:
                    validateField(pin.getText().toString(), pin, pinInput);
                    break;
                case R.id.password:
                    validateField(password.getText().toString(), password, passwordInput);
                    break;
                case R.id.renter_password:
                    validateField(confirmPassword.getText().toString(), confirmPassword, confirmPasswordInput);
                    break;
            }
        }
    }

    public void changePassword() {
        // The spinner is shown before the queue exists, so every path out of the callbacks must
        // dismiss it.
        spinnerLoader.show();
        String targetUrl = Constant.BASEURL + "ChangePasswordWithPin";
        // A new request queue is created for each submit and stopped when its answer arrives.
        final RequestQueue rq = Volley.newRequestQueue(this);
        StringRequest postReq = new StringRequest(Request.Method.POST, targetUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping the queue in both callbacks shuts down the dispatcher threads that
                // newRequestQueue started for this one request.
                rq.stop();
                Log.i("Response", "Response" + response);

                try {
                    JSONObject changePassResponse = new JSONObject(response);
                    // errorCode arrives as a string and is parsed to int; only 0 shows the success
                    // toast and closes the screen, and any other code shows the server's msg and
                    // leaves the form as it is.
                    int errorCode = Integer.parseInt(changePassResponse.getString("errorCode"));
                    String message = changePassResponse.getString("msg");
                    if (errorCode == Constant.errorCodeSuccess) {
                        Toast.makeText(getApplicationContext(), "Password Changed Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Helper.Confirmation(EnterPin.this, message, 2, EnterPin.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks errorCode or msg, since getString
                    // throws JSONException for a missing key.
                    Helper.HandleException(e, EnterPin.this).getStatusCode();
                }
                // Runs after either branch of the try; on success finish() has already been
                // requested, but the dialog is still dismissed here.
                spinnerLoader.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rq.stop();
                Helper.HandleException(error, EnterPin.this).getStatusCode();
                spinnerLoader.dismiss();
                NetworkResponse response = error.networkResponse;
                try {
                    // A failure with no response body, such as a timeout or lost connection, falls
                    // through to the generic unknown-error alert.
                    if (response != null && response.data != null) {
                        String jsonError = new String(response.data);
                        JSONObject errorJSON = new JSONObject(jsonError);
                        // msg is read before the status check, so even the 401 dialog needs a JSON
                        // error body that contains msg; without one the unknown-error alert shows.
                        String errorMsg = errorJSON.getString("msg");
                        // A session-timeout status shows the localised sessionexpired text in
                        // place of the server's msg.
                        if (response.statusCode == Constant.sessionTimeOut) //Invalid Token
                        {
                            Helper.Confirmation(EnterPin.this, databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "sessionexpired"), 2, EnterPin.this);
                        } else {
                            Helper.Confirmation(EnterPin.this, errorMsg, 2, EnterPin.this);
                        }
                    } else {
                        try {
                            Helper.showCustomAlertForInternet(EnterPin.this, databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "unknownerror"));
                        } catch (Exception e) {
                            // If the alert itself throws, a plain toast still tells the user
                            // something went wrong.
                            Toast.makeText(EnterPin.this, "Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the error body is not valid JSON or has no msg key.
                    Helper.showCustomAlertForInternet(EnterPin.this, databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId", EnterPin.this), "unknownerror"));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body; the values are the fields
                // captured at the submit click.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("cd", cd);
                params.put("pin", pinText);
                params.put("password", passwordText);
                return params;
            }
        };
        // The timeout has to be adjusted before the request is queued, since the queue starts
        // dispatching as soon as add is called.
        Helper.increaseVolleyTimeOut(postReq);
        rq.add(postReq);
    }
}
