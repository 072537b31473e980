/*
 * Starts a PIN-based password reset by phone number. onCreate localizes and wires the screen. The
 * submit handler checks the number's length and passes it to sendPin, which posts it with Volley.
 * On a success code, the first element of the reply's data array supplies a token and a cd value,
 * which go to EnterPin, and this screen finishes. Failure codes, HTTP errors and unreadable
 * replies show a message and keep the screen open. The spinner is shown as the request starts and
 * dismissed in both listeners.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordUsingSms extends AppCompatActivity{
    private Button back, submit;
    private Typeface mTypeface;
    EditText phoneNumber;
    /**
     * Created once in onCreate and shared by every sendPin call.
     */
    TransparentProgressDialog spinnerLoader;
    TextView header;
    DatabaseHandler databaseHandler;
    TextInputLayout smsInputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are held in landscape and phones in portrait, letting the sensor flip within
        // each.
        if (Helper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.resetusingsms);
        // Must run before the hint and button labels are fetched, and before any error path, since
        // each getTextForLabel call passes this id.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", ResetPasswordUsingSms.this);
        databaseHandler = Helper.getDataBaseHandlerObject(ResetPasswordUsingSms.this);
        mTypeface = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        smsInputText = (TextInputLayout) findViewById(R.id.phoneInput);
        header.setTypeface(mTypeface, Typeface.NORMAL);

        spinnerLoader = new TransparentProgressDialog(ResetPasswordUsingSms.this, R.mipmap.ic_launcher, "");

        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        phoneNumber.setTypeface(mTypeface, Typeface.NORMAL);
        submit = (Button) findViewById(R.id.submit);

        smsInputText.setHint(databaseHandler.getTextForLabel(Constant.languageId, "mobile_number"));
        submit.setText(databaseHandler.getTextForLabel(Constant.languageId, "submit"));

        submit.setTypeface(mTypeface, Typeface.NORMAL);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = phoneNumber.getText().toString();


                // Only the length is checked, not the characters. An empty field gives the
                // required toast, and "12345" (5 characters) gives the length toast. Any text of
                // 10 or more characters, even 12, goes to sendPin.
                if (number.isEmpty()) {
                    Toast.makeText(ResetPasswordUsingSms.this, "Number Field is Required", Toast.LENGTH_SHORT).show();
                } else if (number.length() < 10) {
                    Toast.makeText(ResetPasswordUsingSms.this, "Number should be of 10 digit", Toast.LENGTH_SHORT).show();
                } else {
                    sendPin(number);
                }
            }
        });
    }
    /**
     * Posts the number to BASEURL plus SendPin on a new queue and shows the spinner until a
     * listener dismisses it.
     */
    public void sendPin(final String number) {
        spinnerLoader.show();
        String targetUrl = Constant.BASEURL + "SendPin";
        // The queue serves this one request and is stopped when its answer arrives.
        final RequestQueue rq = Volley.newRequestQueue(this);

        StringRequest postReq = new StringRequest(Request.Method.POST, targetUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rq.stop();
                        try {

                            JSONObject respObj = new JSONObject(response);
                            // errorCode is sent as a string and parsed before it is compared with
                            // Constant.errorCodeSuccess. msg is read first so the failure branch
                            // can show it.
                            int errorCode = Integer.parseInt(respObj.getString("errorCode"));
                            String msg = respObj.getString("msg");

                            if (errorCode == Constant.errorCodeSuccess) {
                                JSONArray jsonArray;
                                String token = "";
                                String cd = "";

                                // A missing or non-array data field throws JSONException, so the
                                // reply goes to the catch block below instead of opening EnterPin.
                                jsonArray = respObj.getJSONArray("data");

                                // Only the first element is read. An empty array leaves token and
                                // cd as empty strings, and optString also returns an empty string
                                // for an absent key.
                                if (jsonArray.length() > 0) {
                                    JSONObject data = jsonArray.getJSONObject(0);
                                    token = data.optString("token");
                                    cd = data.optString("cd");
                                }

                                // EnterPin receives the two values under the extras keys "token"
                                // and "cd". Finishing here keeps Back on that screen from
                                // returning to this one.
                                Intent sendCode = new Intent(ResetPasswordUsingSms.this,EnterPin.class);
                                sendCode.putExtra("token",token);
                                sendCode.putExtra("cd",cd);
                                startActivity(sendCode);
                                finish();
                            } else {
                                Helper.Confirmation(ResetPasswordUsingSms.this, msg, 2, ResetPasswordUsingSms.this);
                            }
                        } catch (JSONException e1) {
                            // The status code from HandleException is passed on to
                            // ShowAlertByStatusCode, so a malformed reply still produces an alert.
                            e1.printStackTrace();
                            int status = Helper.HandleException(e1, ResetPasswordUsingSms.this).getStatusCode();
                            Helper.ShowAlertByStatusCode(status, ResetPasswordUsingSms.this, ResetPasswordUsingSms.this);
                        }
                        // Runs after both the success and failure branches, including after
                        // EnterPin has been started.
                        spinnerLoader.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rq.stop();
                        // The status code is discarded here. The spinner is dismissed before the
                        // body is parsed, so a later throw cannot leave it showing.
                        Helper.HandleException(error, ResetPasswordUsingSms.this).getStatusCode();
                        spinnerLoader.dismiss();

                        try {
                            NetworkResponse response = error.networkResponse;

                            // With a body present, msg is read before the status check. A non-JSON
                            // body or a missing msg therefore reaches the JSONException handler.
                            if (response != null && response.data != null) {
                                String jsonError = new String(response.data);
                                JSONObject errorJSON = new JSONObject(jsonError);
                                String msg = errorJSON.getString("msg");

                                // A session-timeout status shows the localized sessionexpired
                                // label instead of the server's msg.
                                if (response.statusCode == Constant.sessionTimeOut) {
                                    Helper.Confirmation(ResetPasswordUsingSms.this, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 2, ResetPasswordUsingSms.this);
                                } else {
                                    Helper.Confirmation(ResetPasswordUsingSms.this, msg, 2, ResetPasswordUsingSms.this);
                                }
                            } else {
                                // No response or body, as when Volley times out or has no
                                // connection, shows the unknownerror alert, with a toast as a
                                // fallback if the alert throws.
                                try {
                                    Helper.showCustomAlertForInternet(ResetPasswordUsingSms.this,
                                            databaseHandler.getTextForLabel(Constant.languageId, "unknownerror"));
                                } catch (Exception e) {
                                    Toast.makeText(ResetPasswordUsingSms.this,
                                            "Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException parseExcp) {
                            // Reached when the error body is not valid JSON or lacks msg.
                            Helper.showCustomAlertForInternet(ResetPasswordUsingSms.this,
                                    databaseHandler.getTextForLabel(Constant.languageId, "unknownerror"));
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a form-encoded POST field named "phoneNumber".
                params.put("phoneNumber", number);
                return params;
            }
        };
        // The timeout is raised before queuing, since the queue may start the request as soon as
        // it is added.
        Helper.increaseVolleyTimeOut(postReq);
        rq.add(postReq);
    }
}
