package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Loading indicator: the given image on a transparent, non-cancelable dialog, with an
 * optional text below it. A dialog needs an activity window, so when it was made with any other
 * context (a service or a receiver) show() does nothing.
 */
public class TransparentProgressDialog extends Dialog {

    private boolean hasWindow;

    public TransparentProgressDialog(Context context, int resourceIdOfImage, String text) {
        super(context);
        hasWindow = context instanceof Activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resourceIdOfImage);
        layout.addView(imageView);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        layout.addView(textView);
        setContentView(layout);
    }

    @Override
    public void show() {
        if (!hasWindow) {
            return;
        }
        super.show();
    }
}
