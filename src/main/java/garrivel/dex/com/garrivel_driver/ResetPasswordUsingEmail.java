/*
 * Lets a user ask the server for a password-reset link by email. onCreate localizes and wires the
 * screen. The submit handler checks the typed address and hands it to sendPin, which posts it with
 * Volley. A success code in the JSON reply opens showDialogForLinkSend, and that dialog's only
 * button closes this screen. A failure code, an HTTP error or an unreadable reply body shows a
 * message instead and keeps the screen open. The spinner is shown when the request starts and
 * dismissed in both the response and the error listener.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class ResetPasswordUsingEmail extends AppCompatActivity {

    private Button back, submit;
    private Typeface mTypeface;
    EditText email;
    /**
     * Holds the address read at the most recent submit tap. It is overwritten on every tap, before
     * validation runs.
     */
    private String emailText;
    /**
     * Created once in onCreate and reused by every sendPin call, so sendPin relies on onCreate
     * having run first.
     */
    TransparentProgressDialog spinnerLoader;
    TextView header;
    DatabaseHandler databaseHandler;
    TextInputLayout emailHintText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are held in landscape and phones in portrait, letting the sensor flip between
        // the two matching orientations.
        if (Helper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.resetusingemail);
        // The language id has to be loaded before the hint and button labels below are looked up.
        // Every getTextForLabel call in this class, including those in the error paths, passes it.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", ResetPasswordUsingEmail.this);
        databaseHandler = Helper.getDataBaseHandlerObject(ResetPasswordUsingEmail.this);
        mTypeface = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        emailHintText = (TextInputLayout) findViewById(R.id.emailInput);
        header.setTypeface(mTypeface, Typeface.NORMAL);

        spinnerLoader = new TransparentProgressDialog(ResetPasswordUsingEmail.this, R.mipmap.ic_launcher, "");

        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        email = (EditText) findViewById(R.id.email);
        email.setTypeface(mTypeface, Typeface.NORMAL);
        submit = (Button) findViewById(R.id.submit);
        submit.setTypeface(mTypeface, Typeface.NORMAL);

        // Hint and button text come from the local label table for the current language rather
        // than from string resources.
        emailHintText.setHint(databaseHandler.getTextForLabel(Constant.languageId, "email"));
        submit.setText(databaseHandler.getTextForLabel(Constant.languageId, "submit"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailText = email.getText().toString();
                // The checks run in order. An empty field gives the required toast, and text such
                // as "abc" fails Helper.isValidEmail and gives the format toast. Only an address
                // that passes both reaches sendPin.
                if (emailText.equals("")) {
                    Toast.makeText(ResetPasswordUsingEmail.this, "Email field is required", Toast.LENGTH_SHORT).show();
                } else if (!Helper.isValidEmail(emailText)) {
                    Toast.makeText(ResetPasswordUsingEmail.this, "Enter valid email address", Toast.LENGTH_SHORT).show();
                } else {
                    sendPin(emailText);
                }
            }
        });
    }

    /**
     * Shows the spinner and posts the address to BASEURL plus SendResetPwdEmailLink on a new
     * queue. The listeners below route the reply to the success dialog or to an alert.
     */
    public void sendPin(final String email) {
        spinnerLoader.show();
        String targetUrl = Constant.BASEURL + "SendResetPwdEmailLink";
        // The queue serves this one request and is stopped when its answer arrives.
        final RequestQueue rq = Volley.newRequestQueue(this);

        StringRequest postReq = new StringRequest(Request.Method.POST, targetUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rq.stop();
                        Log.i("Response", "Response" + response);
                        try {

                            JSONObject respObj = new JSONObject(response);
                            // errorCode arrives as a JSON string and is parsed to an int before it
                            // is compared. msg is read up front so the failure branch can show it.
                            int errorCode = Integer.parseInt(respObj.getString("errorCode"));
                            String msg = respObj.getString("msg");

                            // Only errorCode 0 opens the confirmation dialog. Any other code shows
                            // the server's msg and leaves this screen open for another try.
                            if (errorCode == Constant.errorCodeSuccess) {
                                showDialogForLinkSend(ResetPasswordUsingEmail.this);
                            } else {
                                Helper.Confirmation(ResetPasswordUsingEmail.this, msg, 2, ResetPasswordUsingEmail.this);
                            }
                        } catch (JSONException e1) {
                            // When the reply is not the expected JSON, the exception goes to
                            // HandleException and its status code is discarded, so no alert
                            // appears on this path. The spinner is still dismissed, because the
                            // dismiss call follows the catch block.
                            e1.printStackTrace();
                            Helper.HandleException(e1, ResetPasswordUsingEmail.this).getStatusCode();
                        }
                        spinnerLoader.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rq.stop();
                        // The status code is discarded here too. The spinner is dismissed before
                        // the body is parsed, so it is gone even if a later alert call throws.
                        Helper.HandleException(error, ResetPasswordUsingEmail.this).getStatusCode();
                        spinnerLoader.dismiss();

                        try {
                            NetworkResponse response = error.networkResponse;

                            // With a body present, msg is read before the status is checked. A
                            // body that is not JSON or lacks msg therefore falls to the
                            // JSONException handler, even on a session timeout.
                            if (response != null && response.data != null) {
                                String jsonError = new String(response.data);
                                JSONObject errorJSON = new JSONObject(jsonError);
                                String msg = errorJSON.getString("msg");

                                // A session-timeout status shows the localized sessionexpired
                                // label instead of the server's msg.
                                if (response.statusCode == Constant.sessionTimeOut) {
                                    Helper.Confirmation(ResetPasswordUsingEmail.this, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 2, ResetPasswordUsingEmail.this);
                                } else {
                                    Helper.Confirmation(ResetPasswordUsingEmail.this, msg, 2, ResetPasswordUsingEmail.this);
                                }
                            } else {
                                // No response or no body, as when Volley times out or finds no
                                // connection, shows the generic unknownerror alert. If building
                                // that alert throws, a plain toast is shown instead.
                                try {
                                    Helper.showCustomAlertForInternet(ResetPasswordUsingEmail.this,
                                            databaseHandler.getTextForLabel(Constant.languageId, "unknownerror"));
                                } catch (Exception e) {
                                    Toast.makeText(ResetPasswordUsingEmail.this,
                                            "Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException parseExcp) {
                            // Reached when the error body is not valid JSON or has no msg field.
                            Helper.showCustomAlertForInternet(ResetPasswordUsingEmail.this,
                                    databaseHandler.getTextForLabel(Constant.languageId, "unknownerror"));
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }
        };
        // The timeout is raised before the request is queued, because the queue starts processing
        // as soon as it is added.
        Helper.increaseVolleyTimeOut(postReq);
        rq.add(postReq);
    }


    /**
     * Builds and shows the confirmation that a reset link was sent. Its only visible button
     * dismisses it and finishes the activity.
     */
    public void showDialogForLinkSend(Context mContext) {
        String preText = mContext.getResources().getString(R.string.password_change_via_email);
        // The resource text is wrapped in a font-color tag, which Html.fromHtml renders when the
        // header is set below.
        preText = "<font color=#666666>" + preText + "</font>";
        final Dialog dialogPreview = new Dialog(mContext, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        // lp starts as a copy of the dialog window's current attributes, then is widened to full
        // width with content height and 0.80 dim. It is applied only after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.80f;
        // Back presses and outside touches cannot close the dialog, so the yes button is the only
        // way out.
        dialogPreview.setCancelable(false);


        Typeface avenir = Typeface.createFromAsset(mContext.getAssets(), "Avenir-Book.otf");

        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);

        // Header and button text use size 25 on tablets and 18 on phones. The cancel text is left
        // unsized because it is hidden just below.
        if (Helper.isTablet(mContext)) {
            headerText.setTextSize(25);
            deleteText.setTextSize(25);
        } else {
            headerText.setTextSize(18);
            deleteText.setTextSize(18);
        }

        headerText.setText(Html.fromHtml(preText));
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        // Hiding the cancel view and its layout leaves yes as the single action on the shared
        // confirmation layout.
        cancelText.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);

        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so its window is closed together with
                // the activity that owns it.
                if (dialogPreview.isShowing()) {
                    dialogPreview.dismiss();
                }
                finish();
            }
        });
        dialogPreview.show();
        // The attributes are set after show(), once the dialog's window has been laid out.
        dialogPreview.getWindow().setAttributes(lp);
    }
}
