/*
 * Shows the SOS messages stored in the local database in a spinner and, after a yes/no
 * confirmation dialog, sends the chosen one to the "SendSOS" service for the trip id saved in
 * preferences. onCreate builds the toolbar through setHeading, loads sosList and binds it to the
 * spinner through the inner adapter. Tapping send opens ConfirmationDialog, whose yes button
 * starts SendSosAsyncTask with the spinner's selected position. The task shows a progress dialog,
 * posts the request off the UI thread, then reports success, session expiry or another status
 * code. onResume registers the activity in Constant.opendActivity, and both back paths remove the
 * last entry again.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ServiceResponse;
import Model.Sos;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SosView  extends AppCompatActivity {
    Spinner sosSpinner;
    SpinnerAdapter sAdapter;
    List<Sos> sosList;
    TextView sendSos,back;
    Typeface avenir;
    DatabaseHandler databaseHandler;
    boolean isGetSosCalled=true;

    /**
     * Parsed body of a 200 reply; written on the task's background thread.
     */
    JSONObject object;
    int i;
    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this,false);
        // Tablets are locked to landscape and phones to portrait; the sensor variants still allow
        // the 180-degree flip.
        if (Helper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.sos);
        // Must be loaded before any getTextForLabel call, since every label lookup below is keyed
        // by this language id.
        Constant.languageId=Helper.loadSavedPreferenceInteger("languageId",SosView.this);
        databaseHandler=Helper.getDataBaseHandlerObject(this);
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        // Must run before the back listener is set, because setHeading is what assigns the back
        // field; otherwise back would still be null there.
        setHeading();
        sosSpinner=(Spinner) findViewById(R.id.sos_spinner);
        sendSos=(TextView) findViewById(R.id.send_sos);

        TextView selectSos=(TextView) findViewById(R.id.select_sos);
        selectSos.setText(databaseHandler.getTextForLabel(Constant.languageId,"selectMessage"));
        selectSos.setTypeface(avenir);

        sendSos.setText(databaseHandler.getTextForLabel(Constant.languageId,"sendSos"));
        sAdapter=new SpinnerAdapter(this);
        // getCount reads sosList, so the list must be loaded before the spinner starts asking the
        // adapter for rows.
        sosList=databaseHandler.getAllSos();
        sosSpinner.setAdapter(sAdapter);
        sendSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // With an empty list there is nothing to send, so a localized
                    // "selectMsgFromList" alert is shown instead of the dialog.
                    if(sosList.size()> 0) {
                        ConfirmationDialog();
                    }else {
                        Helper.showCustomAlertForInternet(SosView.this,databaseHandler.getTextForLabel(Constant.languageId,"selectMsgFromList"));
                    }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last entry of the shared open-activity list, the counterpart of the
                // add in onResume, before closing.
                Constant.opendActivity.remove(Constant.opendActivity.size()-1);
                finish();
            }
        });
    }
    private void ConfirmationDialog()
    {
        final Dialog dialogPreview = new Dialog(SosView.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        // The layout params are copied from the dialog window and only applied after show(),
        // giving a full-width, content-height window with the background dimmed to 0.8.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        // Back presses and taps outside do not close the dialog, so the user must pick yes or no.
        dialogPreview.setCancelable(false);


        TextView header_text = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancel_layout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);

        TextView delete_text = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancel_text = (TextView) dialogPreview.findViewById(R.id.cancel_text);



        header_text.setTextSize(25);
        header_text.setText(databaseHandler.getTextForLabel(Constant.languageId,"sureSendSos"));
        delete_text.setText(databaseHandler.getTextForLabel(Constant.languageId,"yes"));
        cancel_text.setText(databaseHandler.getTextForLabel(Constant.languageId,"no"));

        header_text.setTypeface(avenir);
        cancel_text.setTypeface(avenir);
        delete_text.setTypeface(avenir);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // The position is read at tap time. It indexes sosList directly, because the
                 // adapter renders sosList in order.
                 new SendSosAsyncTask(sosSpinner.getSelectedItemPosition()).execute();

                dialogPreview.dismiss();
            }
        });
        cancel_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);


    }
    private void setHeading() {

        Toolbar mToolbar = (Toolbar)findViewById(R.id.tool_bar);
        mToolbar.setPadding(0, Helper.getStatusBarHeight(this), 0, 0);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Half-transparent black: alpha 0x80 over RGB 000000.
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));

        // setDisplayOptions replaces all display flags, so the home/up settings above are cleared
        // and only the custom header view is shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.kid_header, null);
        getSupportActionBar().setCustomView(mCustomView);
        mActionBar.setCustomView(mCustomView);
        back=(TextView)mCustomView.findViewById(R.id.back);
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backroute, 0, 0, 0);
        // Only tablets get the "backToTrip" label; on phones the back view keeps its layout text
        // next to the icon.
        if(Helper.isTablet(this))
        back.setText(databaseHandler.getTextForLabel(Constant.languageId, "backToTrip"));
        TextView schoolName=(TextView) mCustomView.findViewById(R.id.company_name);
        TextView version=(TextView) mCustomView.findViewById(R.id.version);
        version.setTypeface(avenir);
        version.setText(Helper.replaceAppVersion(SosView.this));
        String heading = "<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
        schoolName.setText(Html.fromHtml(heading));
        schoolName.setVisibility(View.VISIBLE);
        schoolName.setTypeface(avenir);
        back.setTypeface(avenir);

        // Zeroing the toolbar's content insets lets the custom header start at the left edge
        // instead of after the default inset.
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }
   // Override back press method
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Keeps the shared activity list in step when leaving through the system back button.
        Constant.opendActivity.remove(Constant.opendActivity.size()-1);
    }

    /**
     * getItem returns null and getItemId returns 0; rows are built straight from sosList by
     * position instead.
     */
    private class SpinnerAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        public SpinnerAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return sosList.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled, and its holder is kept in the
            // view's tag. The child views are still looked up again on every call.
            viewHolder holder = null;
            try {
                if (convertView == null) {
                    holder = new viewHolder();
                    convertView = inflater.inflate(R.layout.sosrow, parent, false);
                    convertView.setTag(holder);
                } else {
                    holder = (viewHolder) convertView.getTag();
                }
            } catch (Exception e) {
            }
            holder.sos_message_text = (TextView) convertView.findViewById(R.id.sos_message_text);
            holder.sos_row = (RelativeLayout) convertView.findViewById(R.id.back_click);
            // For example, position 2 shows the text of the third Sos loaded from the database.
            holder.sos_message_text.setText(sosList.get(position).getSosText());
            holder.sos_message_text.setTextSize(20);
            return convertView;
        }
    }
    public static class viewHolder {
        TextView sos_message_text;
        RelativeLayout sos_row;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the app's current activity and context and saves its name. The
        // contains check stops repeated resumes from adding duplicates to the open-activity list.
        Constant.activity=this;
        Constant.context=this;
        Helper.savePreferenceString("openActivity","SosView",this);
        if (!Constant.opendActivity.contains(SosView.this)) {
            Constant.opendActivity.add(SosView.this);
        }
    }

    private class SendSosAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts at 0 and is set only by the background step; onPostExecute branches on it.
         */
        int statusCode=0;
        
        /**
         * Created when the task is constructed, which happens on the UI thread inside the yes
         * handler.
         */
        TransparentProgressDialog progressDialog = new TransparentProgressDialog(SosView.this,R.mipmap.ic_launcher, "");
        int selectedPosition;
        public SendSosAsyncTask(int selectedPosition) {
            this.selectedPosition=selectedPosition;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Failures while showing the progress dialog are ignored so the request still goes
            // out.
            try {
                progressDialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HashMap<String, String> pairs = new HashMap<>();
                pairs.put("tripId", Helper.loadSavedPreferenceString("tripId", SosView.this));
                pairs.put("deviceDatetime", Helper.localTimeSave());
                // The server receives the selected Sos's id as the notification template id,
                // alongside the saved trip id and the device's local time.
                pairs.put("notificationTemplateId", String.valueOf(sosList.get(selectedPosition).getSosid()));
                ServiceResponse res = Helper.ExecuteHttpRequest("SendSOS", pairs, SosView.this);
                statusCode = res.getStatusCode();
                if (statusCode == 200) {
                    object = new JSONObject(res.getResponseText());

                }
            } catch (Exception e) {
                // Any failure, including a network error or a JSON parse error, is turned into a
                // status code so that onPostExecute still picks one of its branches.
                statusCode = Helper.HandleException(e, SosView.this).getStatusCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressDialog.dismiss();
                if (statusCode == 200) {
                    Helper.showCustomAlertForInternet(SosView.this,databaseHandler.getTextForLabel(Constant.languageId,"sosSuccessfullySent"));
                } else if(statusCode==Constant.sessionTimeOut){
                    // The session-expired dialog is shown only while the expiredSession flag is 1.
                    // Resetting it to 0 first means a second timeout does not raise another
                    // dialog.
                    if (Helper.loadSavedPreferenceInteger("expiredSession", SosView.this) == 1) {
                        Helper.savePreferenceInteger("expiredSession", 0, SosView.this);
                        Helper.Confirmation(SosView.this, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, SosView.this);
                    }
                } else{
                    // Any other code, such as 0 if no response was read, is left to the shared
                    // status-code alert.
                    Helper.ShowAlertByStatusCode(statusCode,SosView.this, SosView.this);
                }
            } catch (Exception e) {
                // This local statusCode shadows the task's field.
                int statusCode = Helper.HandleException(e, SosView.this).getStatusCode();
                Helper.ShowAlertByStatusCode(statusCode,SosView.this, SosView.this);
            }
        }
    }
}
