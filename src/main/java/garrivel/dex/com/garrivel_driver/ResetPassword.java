/*
 * Shows the reset-password choice screen, where the buttons open the SMS or email reset screens
 * and back closes this one. The orientation is locked to landscape on tablets and portrait
 * elsewhere. Button labels come from the database in the saved language.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ResetPassword extends AppCompatActivity {
    private Typeface mTypeface;
    private Button back;
    Button resetUsingSms, resetUsingMail;
    TextView header;
    TransparentProgressDialog spinnerLoader;
    DatabaseHandler databaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before setContentView, so the layout is inflated for the
        // locked orientation.
        if (Helper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.resetpassword);
        // Must run before the getTextForLabel calls below, which read Constant.languageId to
        // choose the label language.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this);
        databaseHandler = Helper.getDataBaseHandlerObject(this);
        mTypeface = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        header.setTypeface(mTypeface, Typeface.NORMAL);
        spinnerLoader = new TransparentProgressDialog(this, R.mipmap.ic_launcher, "");
        back = (Button) findViewById(R.id.back);
        resetUsingSms = (Button) findViewById(R.id.resetSMS);
        resetUsingSms.setTypeface(mTypeface, Typeface.NORMAL);
        resetUsingMail = (Button) findViewById(R.id.resetEmail);
        resetUsingMail.setTypeface(mTypeface, Typeface.NORMAL);

        resetUsingSms.setText(databaseHandler.getTextForLabel(Constant.languageId, "reset_using_sms"));
        resetUsingMail.setText(databaseHandler.getTextForLabel(Constant.languageId, "reset_using_email"));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        resetUsingSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the next screen from the application context; this activity stays on the
                // back stack until back is pressed.
                Intent resetUsingSms = new Intent(getApplicationContext(), ResetPasswordUsingSms.class);
                startActivity(resetUsingSms);
            }
        });
        resetUsingMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resetUsingMail = new Intent(getApplicationContext(), ResetPasswordUsingEmail.class);
                startActivity(resetUsingMail);
            }
        });
    }
}
