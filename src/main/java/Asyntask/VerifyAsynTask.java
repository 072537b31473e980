/*
 * Verifies the driver with the server on a background thread and, when the server accepts, signs
 * the driver in, replaces the locally stored route combinations and opens the home screen.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground posts the saved device
 * token and the local time to the "VerifyDriver" request and keeps the status code and parsed body
 * in fields. onPostExecute reads those fields back on the UI thread. A failure in any step becomes
 * a status code through Helper.HandleException and is shown as an alert.
 */
package Asyntask;

import Model.RouteInfo;
import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.Home;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyAsynTask extends AsyncTask<Void,Void,Void> {
    private Activity activity;
    private Context ctx;
    private JSONObject object;
    private long time;
    private TransparentProgressDialog progressDialog;
    /**
     * Written in doInBackground and read in onPostExecute; it holds either the HTTP status or the
     * status code derived from an exception, so both outcomes reach the same branching.
     */
    int responseCode;
    public VerifyAsynTask(Activity activity,Context context) {
        this.activity=activity;
        this.ctx=context;
        // Built once here so that onPreExecute shows, and onPostExecute dismisses, the same dialog
        // instance.
        progressDialog = new TransparentProgressDialog(ctx, R.mipmap.ic_launcher,"");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {

            progressDialog.show();
        }
        catch (Exception e)
        {
            // If showing the dialog throws, the task still runs doInBackground; the failure is
            // only reported as an alert.
            int statusCode= Helper.HandleException(e,ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode,activity,ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try
        {
            HashMap<String,String> pairs=new HashMap<String, String>();
            // The device token is read from saved preferences, and the map keys are the field
            // names sent to the request.
            pairs.put("deviceToken",Helper.loadSavedPreferenceString("deviceToken",ctx));
            pairs.put("deviceDatetime",Helper.localTimeSave());

            ServiceResponse    res = Helper.ExecuteHttpRequest("VerifyDriver", pairs,ctx);
            responseCode=res.getStatusCode();

            // The body is parsed only on 200, so for any other code object stays null and
            // onPostExecute takes the alert branch, never touching object.
            if (responseCode==200) {

                object=new JSONObject(res.getResponseText());
            }
        }
        catch (Exception e) {
            // Network and JSON parse failures both replace responseCode here, so onPostExecute
            // reports them through the same status-code alert as a non-200 reply.
            responseCode= Helper.HandleException(e,ctx).getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Dismissed before any branching so the dialog closes whichever outcome follows.
            progressDialog.dismiss();
            if (responseCode == 200) {
                // The body's own errorCode decides between success and rejection; a value matching
                // neither constant leaves the screen as it is with no alert.
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    JSONArray inDataArray = object.getJSONArray("data");
                    // Only the first element of the data array is read; an empty array throws and
                    // ends in the alert in the catch block.
                    JSONObject details = inDataArray.getJSONObject(0);
                    // Saved before the remaining fields are read, so an exception later in this
                    // block leaves this flag set while the alert is shown.
                    Helper.savePreferenceString("isLoggedIn", "YES", ctx);

                    JSONArray schoolResultShift= details.getJSONArray("schoolsRoutesShifts");
                    System.out.println("SchoolShift : "+schoolResultShift);

                    JSONObject driverDetail =details.getJSONObject("driverDetail");
                    // The first and last names are joined by a single space to form the stored
                    // driver name.
                    String name=driverDetail.getString("firstName") + " "+  driverDetail.getString("lastName");
                    Helper.savePreferenceString("driverName",name,ctx);
                    Helper.savePreferenceString("driverId",driverDetail.getString("driverId"),ctx);

                    DatabaseHandler databaseHandler=Helper.getDataBaseHandlerObject(ctx);
                    // Existing route rows are cleared before inserting, so afterwards the table
                    // holds only this response's combinations; an empty schoolsRoutesShifts array
                    // leaves it empty.
                    databaseHandler.deleteRouteCombination();
                    for (int i=0;i<schoolResultShift.length();i++) {
                        JSONObject jObject = schoolResultShift.getJSONObject(i);
                        // Ids arrive as strings and go through Integer.parseInt, so a non-numeric
                        // value throws NumberFormatException, caught below. Argument order is
                        // school, route, shift, then the server's typeId as the route type and the
                        // two shift times.
                        databaseHandler.addRouteInfo(
                                new RouteInfo(Integer.parseInt(jObject.getString("schoolId")),
                                        jObject.getString("schoolName"), Integer.parseInt(jObject.getString("routeId")),
                                        jObject.getString("routeName"), Integer.parseInt(jObject.getString("schoolShiftId")),
                                        jObject.getString("shiftName"),jObject.getString("typeId"),jObject.getString("shiftStartTime"),jObject.getString("shiftEndTime")));
                    }
                        Intent intent = new Intent(ctx, Home.class);
                        // Home receives timerStatus set to true.
                        intent.putExtra("timerStatus", true);
                        activity.startActivity(intent);
                        // Finishing removes this activity so back navigation from Home does not
                        // return to it.
                        activity.finish();

                } else if (object.getInt("errorCode") == Constant.errorCodeFail) {

                    // The alert text is looked up by Constant.languageId under the label key
                    // "unauthorised".
                    DatabaseHandler db=new DatabaseHandler(ctx);
                    Helper.showCustomAlertForInternet(ctx, db.getTextForLabel(Constant.languageId,"unauthorised"));
                }
            } else {
                // Covers every non-200 code, including codes produced from exceptions in
                // doInBackground.
                Helper.ShowAlertByStatusCode(responseCode, activity, ctx);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            int statusCode=Helper.HandleException(ex,ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode,activity,ctx);
        }
    }
}
