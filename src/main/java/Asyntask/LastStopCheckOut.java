/*
 * Marks a list of students as checked out at the last stop with the last uploaded location,
 * refreshes whichever student screen is open and, when asked, stops the trip. All work runs on the
 * main thread in onPreExecute and onPostExecute.
 */
package Asyntask;

import Model.StudentNotCheckedOut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.PushLocation;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.List;

public class LastStopCheckOut extends AsyncTask<Void, Void, Void> {


    private Context context;
    private DatabaseHandler databaseHandler;
    private TransparentProgressDialog progressDialog;
    private Activity activity;
    /**
     * 1 shows the progress dialog and runs StopTrip with 1 after the refresh; any other value only
     * checks out and refreshes.
     */
    private int stopTripOrNot = 0;
    private List<StudentNotCheckedOut> listOfBeaconLocal;

    public LastStopCheckOut(Activity activity, Context context, List<StudentNotCheckedOut> listOfBeacon
            , int stopTripOrNot) {
        this.context = context;
        this.listOfBeaconLocal = listOfBeacon;
        this.activity = activity;
        this.stopTripOrNot = stopTripOrNot;
        progressDialog = new TransparentProgressDialog(context, R.mipmap.ic_launcher, "");
        databaseHandler = Helper.getDataBaseHandlerObject(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (stopTripOrNot == 1)
            progressDialog.show();
        // With no uploaded location yet the database update is skipped; otherwise the current
        // local time is stored with manualCheckin and checkOut.
        if (PushLocation.lastUploadedLocation != null)
            databaseHandler.upDateDropOffTimeForManyKid(listOfBeaconLocal, Helper.localTimeSave(),
                    Constant.manualCheckin, String.valueOf(PushLocation.lastUploadedLocation.getLatitude()),
                    String.valueOf(PushLocation.lastUploadedLocation.getLongitude()), Constant.checkOut);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // KidStop refreshes its adapter directly, while StopStudent is sent the
        // broadcastReceiverRefreshList broadcast.
        Helper.callCheckInService(context);
        //Refresh Stop Student If it is open in activity
        if (KidStop.isActivityRunning)
            Helper.setStudentAdapter(context);
        if (StopStudent.isStopStudentRunning) {
            Intent intent = new Intent("broadcastReceiverRefreshList");
            activity.sendBroadcast(intent);
        }
        if (stopTripOrNot == 1) {
            // After 500 ms on the main thread, the dialog shown in onPreExecute is dismissed and
            // StopTrip runs with 1.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    new StopTrip(activity, context, 1).execute();
                }
            }, 500);
        }
    }
}
