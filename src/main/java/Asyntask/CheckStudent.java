/*
 * Sends pending check-in and check-out records for the saved route and trip. onPreExecute picks
 * children whose pickup or drop-off sent status is 1 or 3, builds one JSON entry per qualifying
 * event and marks them through preSentKidId. doInBackground posts the array with the tripId to
 * "CheckInCheckOutStudents". It marks the same ids as sent on HTTP 200, or returns them to
 * detection stage otherwise. onPostExecute hides the dialog and shows a session-expired
 * confirmation at most once per expiry flag.
 */
package Asyntask;

import Model.ChildInfo;
import Model.ServiceResponse;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckStudent extends AsyncTask<Void, Void, Void> {
    Context ctx;
    DatabaseHandler databaseHandler;
    JSONArray jsonArray;
    /**
     * Defaults to 0 and is set from the HTTP status or from HandleException; only a non-200 value
     * leads to the session check.
     */
    int responseCode;
    JSONObject object;
    /**
     * kidId and typeIdList grow together in checkIn and checkOut, so index i in both describes the
     * same sent entry, and all three database updates receive them as a pair.
     */
    ArrayList<Integer> kidId = new ArrayList<>();
    ArrayList<String> typeIdList = new ArrayList<>();
    TransparentProgressDialog progressDialog;
    Activity activity;

    public CheckStudent(Context context) {
        this.ctx = context;
        databaseHandler = Helper.getDataBaseHandlerObject(ctx);
        progressDialog = new TransparentProgressDialog(ctx, R.mipmap.ic_launcher, "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            System.out.println("StopTripValue: c" +Helper.loadSavedPreferenceString("isStopBusClicked", ctx));
            // The dialog is shown only when the stop-bus preference is "YES"; onPostExecute
            // rereads that preference before dismissing.
            if(Helper.loadSavedPreferenceString("isStopBusClicked", ctx).equalsIgnoreCase("YES")) {
                progressDialog.show();
            }
            List<ChildInfo> child = databaseHandler.getDetectedStudent(Helper.loadSavedPreferenceInteger("routeId", ctx));
            jsonArray = new JSONArray();
            System.out.println("Child Array Size: "+child.size());
            for (int i = 0; i < child.size(); i++) {
                // Pickup and drop-off are tested separately, so one child can yield two entries.
                // Example: child 7 with pickup status 3, drop-off status 1, a qualifying mode and
                // both types matching gives kidId [7, 7] and typeIdList [the check-in type, the
                // check-out type].
                if (child.get(i).getSentStatusPickUp() == 1 || child.get(i).getSentStatusPickUp() == 3) {
                    checkIn(child, i);
                }
                if (child.get(i).getSentStatusDropOff() == 1 || child.get(i).getSentStatusDropOff() == 3) {
                    checkOut(child, i);
                }
            }
            // Called even when nothing qualified, with both lists empty.
            databaseHandler.preSentKidId(kidId, typeIdList);
        } catch (final Exception e) {
                int statusCode = Helper.HandleException(e, ctx)
                        .getStatusCode();
                Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            final HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("tripId", Helper.loadSavedPreferenceString("tripId", ctx));
            // Serialized as left by onPreExecute; with no qualifying children an empty "[]" is
            // still posted.
            pairs.put("studentCICOData", jsonArray.toString());
            System.out.println("Pairs Check : " + pairs);
            final ServiceResponse res = Helper.ExecuteHttpRequest(
                    "CheckInCheckOutStudents",
                    pairs, ctx);
            responseCode = res.getStatusCode();
            System.out.println("Pairs check Response : " + responseCode);
            System.out.println("Pairs Check : " + res.getResponseText());
            if (responseCode == 200) {
                object = new JSONObject(res.getResponseText());
                // Marks the ids and types collected in onPreExecute; the parsed response body is
                // not consulted.
                setSentStatus();
            } else {
                databaseHandler.detectionStageKidId(kidId, typeIdList);
            }
        } catch (final Exception e) {
            // If the request itself throws, neither upDatePickUpSentKidId nor detectionStageKidId
            // runs, so the entries keep the marks set by preSentKidId.
            responseCode = Helper.HandleException(e, ctx)
                    .getStatusCode();

        }
        return null;

    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        try {
            if(Helper.loadSavedPreferenceString("isStopBusClicked",ctx).equalsIgnoreCase("YES")) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (responseCode != 200) {
                if (responseCode == Constant.sessionTimeOut) {
                    // expiredSession acts as a one-shot flag: it is reset to 0 before the
                    // confirmation, so later timeouts show nothing until it is set to 1 again.
                    if (Helper.loadSavedPreferenceInteger("expiredSession", ctx) == 1) {
                        Helper.savePreferenceInteger("expiredSession", 0, ctx);
                        Helper.Confirmation(Constant.context, databaseHandler.getTextForLabel(Constant.languageId,"sessionexpired"), 1, Constant.activity);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void setSentStatus() {
        databaseHandler.upDatePickUpSentKidId(kidId, typeIdList);
    }

    private void checkIn(List<ChildInfo> child, int k) {
        // Only the auto or manual check-in modes qualify, and only when typeId matches
        // Constant.checkIn. A failed put skips the array append and both list appends, which keeps
        // the three aligned.
        if (child.get(k).getModeId() == Integer.valueOf(Constant.autoCheckIn) || child.get(k).getModeId() == Integer.valueOf(Constant.manualCheckin)) {
            if (child.get(k).getTypeId().equalsIgnoreCase(Constant.checkIn)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("studentId", child.get(k).getChildId());
                    jsonObject.put("modeId", child.get(k).getModeId());
                    jsonObject.put("typeId", child.get(k).getTypeId());
                    jsonObject.put("stopId", child.get(k).getBoardedStopId());
                    jsonObject.put("datetime", child.get(k).getCheckInTime());
                    jsonObject.put("latitude", child.get(k).getStudentLatitude());
                    jsonObject.put("longitude", child.get(k).getStudentLongitude());
                    jsonArray.put(jsonObject);
                    kidId.add(child.get(k).getChildId());
                    typeIdList.add(child.get(k).getTypeId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkOut(List<ChildInfo> child, int k) {
        // Filters on the same check-in modeId as checkIn, but the entry reports getCheckoutMode as
        // its modeId, along with the off-boarded stop, the check-out time and the check-out
        // coordinates.
        if (child.get(k).getModeId() == Integer.valueOf(Constant.autoCheckIn) || child.get(k).getModeId() == Integer.valueOf(Constant.manualCheckin)) {
            if (child.get(k).getTypeIdCheckOut().equalsIgnoreCase(Constant.checkOut)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("studentId", child.get(k).getChildId());
                    jsonObject.put("modeId", child.get(k).getCheckoutMode());
                    jsonObject.put("typeId", child.get(k).getTypeIdCheckOut());
                    jsonObject.put("stopId", child.get(k).getOffBoardedStopId());
                    jsonObject.put("datetime", child.get(k).getCheckOutTime());
                    jsonObject.put("latitude", child.get(k).getStudentCheckoutLatitude());
                    jsonObject.put("longitude", child.get(k).getStudentCheckOutLongitude());
                    jsonArray.put(jsonObject);
                    kidId.add(child.get(k).getChildId());
                    typeIdList.add(child.get(k).getTypeIdCheckOut());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
