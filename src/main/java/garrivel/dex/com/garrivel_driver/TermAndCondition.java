/*
 * Shows a terms and conditions page built from the HTML in Constant.TERM_CONDITION, with a styled
 * header and a back button that closes the screen. Tablets are locked to landscape with a 30sp
 * header, and phones to portrait with a 22sp header, based on the isMobile flag set at the start
 * of onCreate.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class TermAndCondition extends Activity {
    WebView webView;
    TextView header;
    ImageView back;
    String url;
    boolean isMobile = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Helper.isTablet(this)) {
            isMobile = false;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
         else {
            isMobile = true;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.webView);
        // The font file must exist in assets, or Typeface.createFromAsset throws.
        Typeface AvenirNext = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        header = (TextView) findViewById(R.id.header);
        url = getIntent().getStringExtra("URL");
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This HTML string is rendered as styled text through Html.fromHtml below.
        String heading = "<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
        if(isMobile==true) {
            header.setTextSize(22);
        }else{
            header.setTextSize(30);
        }
        header.setText(Html.fromHtml(heading));
        header.setTypeface(AvenirNext);
        // The HTML is loaded as inline data in UTF-8 with an empty base URL, and the background is
        // then set to white.
        webView.loadDataWithBaseURL("", Constant.TERM_CONDITION, "text/html", "UTF-8", "");
        webView.setBackgroundColor(Color.WHITE);
    }
}
