/*
 * Fetches the driver's trip for the current route and shift from the GetTripDetails service, then
 * picks the next screen. onPreExecute shows a progress dialog. doInBackground posts the request,
 * saves the trip id, status and shift name as preferences and, unless the status is 1502, passes
 * the four arrays to addAllInfo. addAllInfo and the four parse methods rebuild the stored
 * students, stops, route coordinates and guardians through the field lists. onPostExecute reads
 * the shared statusCode and the parsed response to show an alert, offer to continue a running trip
 * through confirmationForRunnigTrip, or open the stop screen. An AsyncTask instance executes only
 * once, so the field lists start empty for every fetch.
 */
package Asyntask;

import Model.ChildInfo;
import Model.DetectedStudent;
import Model.ParentInfo;
import Model.RouteLatLangServer;
import Model.ServiceResponse;
import Model.StopServer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garrivel.dex.com.garrivel_driver.Constant;
import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;
import garrivel.dex.com.garrivel_driver.KidStop;
import garrivel.dex.com.garrivel_driver.R;
import garrivel.dex.com.garrivel_driver.StopStudent;
import garrivel.dex.com.garrivel_driver.TransparentProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTripDetails extends AsyncTask<Void, Void, Void> {

    private TransparentProgressDialog progressDialog;
    private Context ctx;
    private Activity activity;
    /**
     * Parsed response body, assigned only when the HTTP status is 200; onPostExecute reads its
     * errorCode and msg a second time.
     */
    private JSONObject object;
    /**
     * Written on the worker thread in doInBackground and addAllInfo, and read in onPostExecute to
     * choose the outcome.
     */
    int statusCode = 0;
    /**
     * Records parsed from the response, filled one at a time by the parse methods and written to
     * the database in one batch per kind at the end of addAllInfo.
     */
    List<ChildInfo> allChildInfo = new ArrayList<ChildInfo>();
    List<StopServer> allStopInfo = new ArrayList<StopServer>();
    List<DetectedStudent> detectedStudent = new ArrayList<DetectedStudent>();
    List<RouteLatLangServer> allRouteInfo = new ArrayList<RouteLatLangServer>();
    List<ParentInfo> parentInfoList = new ArrayList<ParentInfo>();
    Dialog dialogPreview = null;
    DatabaseHandler databaseHandler;
    /**
     * Used only for the three texts of the running-trip dialog.
     */
    Typeface avenir;

    /**
     * Loads the saved language into the shared Constant.languageId, which every getTextForLabel
     * call in this class passes, and reads the Avenir font from assets.
     */
    public GetTripDetails(Activity activity, Context ctx) {
        this.activity = activity;
        this.ctx = ctx;
        this.progressDialog = new TransparentProgressDialog(ctx, R.mipmap.ic_launcher, "");
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", ctx);
        databaseHandler = Helper.getDataBaseHandlerObject(ctx);
        avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Helper.savePreferenceInteger("expiredSession", 1, ctx);
        try {
            // If showing the dialog throws, the failure is turned into a status code and alerted,
            // and the request still runs afterwards.
            progressDialog.show();
        } catch (Exception ex) {
            statusCode = Helper.HandleException(ex, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Route and shift come from the static Constant values, the device time from
            // Helper.localTimeSave, and the two cache dates from saved preferences.
            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("routeId", String.valueOf(Constant.ROUTE_ID));
            pairs.put("schoolShiftId", String.valueOf(Constant.SHIFT_ID));
            pairs.put("deviceDateTime", Helper.localTimeSave());
            pairs.put("stopCacheDate", Helper.loadSavedPreferenceString("lastRouteDate", ctx));
            pairs.put("coordCacheDate", Helper.loadSavedPreferenceString("lastStopDate", ctx));

            System.out.println("SchoolShiftId: " +pairs);

            // Blocking network call on the worker thread; an exception here or in the parsing
            // below lands in the catch at the end.
            ServiceResponse res = Helper.ExecuteHttpRequest("GetTripDetails", pairs, ctx);
            statusCode = res.getStatusCode();
            if (statusCode == 200) {
                object = new JSONObject(res.getResponseText());
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    // Only the first element of data is read; a missing or empty data array throws
                    // here and the catch replaces statusCode.
                    JSONObject details = object.getJSONArray("data").getJSONObject(0);
                    Helper.savePreferenceString("tripId", details.getString("tripId"), ctx);
                    // The status arrives as a string, is stored as an integer and is read back
                    // just below and again in onPostExecute.
                    Helper.savePreferenceInteger("tripStatusTypeId", Integer.valueOf(details.getString("tripStatusTypeId")), ctx);
                    Helper.savePreferenceString("shiftName", details.getString("shiftName"), ctx);
                    // All four arrays must be present even for a running trip, because
                    // getJSONArray throws on a missing key before the 1502 check is reached.
                    JSONArray studentsArray = details.getJSONArray("students");
                    System.out.println("StudentArray: " +studentsArray);
                    JSONArray stopsArray = details.getJSONArray("stops");
                    JSONArray routeCoordinatesArray = details.getJSONArray("routeCoordinates");
                    JSONArray parentInfoArray = details.getJSONArray("studentGuardians");
                    // 1502: a trip is already running, keep the stored route data
                    if (Helper.loadSavedPreferenceInteger("tripStatusTypeId", ctx) != 1502) {
                        // Runs only on the reload path; for a 1502 trip neither this reset nor
                        // addAllInfo runs, so the stored records stay as they were.
                        Helper.setLocation(0,0,ctx);
                        addAllInfo(studentsArray, stopsArray, routeCoordinatesArray, parentInfoArray);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a missing field or a non-numeric tripStatusTypeId, replaces
            // statusCode; the replaced status is all onPostExecute sees.
            statusCode = Helper.HandleException(ex, ctx).getStatusCode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Dismissed before any branch, so the dialog closes whichever outcome follows.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // statusCode is shared with addAllInfo, whose catch block may have replaced the HTTP
            // status; a record that fails to parse alerts without replacing it.
            if (statusCode == Constant.sessionTimeOut) {
                Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, activity);
            } else if (statusCode == 200) {
                if (object.getInt("errorCode") == Constant.errorCodeSuccess) {
                    // This value was saved from the same response in doInBackground, so 1502 here
                    // means the driver is asked whether to continue the trip.
                    if (Helper.loadSavedPreferenceInteger("tripStatusTypeId", ctx) == 1502)
                        confirmationForRunnigTrip();
                    else {
                        // Pick-up routes start from the depot stop type and every other route type
                        // from the school; the choice is kept both in Constant.STOP_TYPE and in
                        // the stopType preference.
                        if (Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute)) {
                            Constant.STOP_TYPE = Constant.STOP_TYPE_DEPO;
                            Helper.savePreferenceInteger("stopType", Constant.STOP_TYPE_DEPO, ctx);
                        } else {
                            Constant.STOP_TYPE = Constant.STOP_TYPE_SCHOOL;
                            Helper.savePreferenceInteger("stopType", Constant.STOP_TYPE_SCHOOL, ctx);
                        }
                        // Tablets open KidStop and phones StopStudent; in both cases this activity
                        // is finished so it leaves the back stack.
                        if (Helper.isTablet(ctx)) {
                            Intent intent = new Intent(activity.getApplicationContext(), KidStop.class);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            Intent intent = new Intent(activity.getApplicationContext(), StopStudent.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                } else if (object.getInt("errorCode") == Constant.errorCodeFail) {
                    Helper.showCustomAlertForInternet(ctx, object.getString("msg"));
                } else {
                    Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
                }
            }
        } catch (Exception ex) {
            // Covers the JSON reads on object and the screen launch; the failure's own status code
            // is what gets alerted.
            statusCode = Helper.HandleException(ex, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
        }
    }

    /**
     * Builds one ChildInfo from a student record and appends it to allChildInfo; nothing is
     * written to the database here. Null or absent fields keep defaults: empty names and grade, 0
     * for stop and student ids, -1 for schoolId and the BASE_URL preference as photo. A failure,
     * such as a non-numeric newStudent or tripId, alerts and drops only this record, so the
     * caller's loop goes on.
     */
    public void parseStudent(JSONObject studentObject) {
        try {
            ChildInfo studentInfo = new ChildInfo();
            studentInfo.setRouteId(Helper.loadSavedPreferenceInteger("routeId", ctx));
            String lastName, firstName, middleName, studentName, beaconName = "", grade, photoUrl;
            lastName = firstName = middleName = grade = "";
            int stopId = 0, studentId = 0, isNewStudent = 0, schoolId = -1;
            photoUrl = Helper.loadSavedPreferenceString("BASE_URL", ctx);
            if (!studentObject.isNull("lastName"))
                lastName = studentObject.getString("lastName");
            if (!studentObject.isNull("firstName"))
                firstName = studentObject.getString("firstName");
            if (!studentObject.isNull("middleName"))
                middleName = studentObject.getString("middleName");
            // Parts are joined with single spaces whatever is missing, e.g. first Ann, no middle
            // name and last Lee give "Ann  Lee" with two spaces.
            studentName = firstName + " " + middleName + " " + lastName;
            if (!studentObject.isNull("stopId"))
                stopId = studentObject.getInt("stopId");
            if (!studentObject.isNull("beaconName"))
                beaconName = studentObject.getString("beaconName");
            if (!studentObject.isNull("studentId"))
                studentId = studentObject.getInt("studentId");
            if (!studentObject.isNull("grade"))
                grade = studentObject.getString("grade");
            if (!studentObject.isNull("newStudent"))
                isNewStudent = Integer.parseInt(studentObject.getString("newStudent"));
            // An empty photoUrl is treated like a missing one and keeps the BASE_URL preference as
            // the photo address.
            if (!studentObject.isNull("photoUrl")) {
                if (studentObject.getString("photoUrl").isEmpty())
                    photoUrl = Helper.loadSavedPreferenceString("BASE_URL", ctx);
                else
                    photoUrl = studentObject.getString("photoUrl");
            }
            if (!studentObject.isNull("schoolId"))
                schoolId = Integer.parseInt(studentObject.getString("schoolId"));
            // The two constructor calls differ only in the unchecked status, pick-up or drop-off,
            // chosen by the saved routeType. stopId is passed twice, and tripId is parsed from the
            // preference saved in doInBackground, so that preference must hold a number.
            if (Helper.loadSavedPreferenceString("routeType", ctx).equalsIgnoreCase(Constant.pickUpRoute))
                allChildInfo.add(new ChildInfo(Helper.loadSavedPreferenceInteger("routeId", ctx), studentName, studentId, stopId, beaconName,
                        Constant.studentNotCheckedIn, Constant.studentNotCheckedOut, 0, 0, "0", stopId, 0, 0,photoUrl,
                        grade, 0, 0, 0.0, 0.0, 0.0, 0.0,"0", "0", Integer.valueOf(Helper.loadSavedPreferenceString("tripId", ctx)), Helper.localTimeSave(),
                        Constant.unCheckStatusPickUp, "0", 0, Constant.stopNotArrivalStatus, isNewStudent, schoolId));
            else
                allChildInfo.add(new ChildInfo(Helper.loadSavedPreferenceInteger("routeId", ctx), studentName, studentId, stopId, beaconName,
                        Constant.studentNotCheckedIn, Constant.studentNotCheckedOut, 0, 0, "0", stopId, 0, 0,photoUrl, grade, 0, 0, 0.0, 0.0, 0.0, 0.0,
                        "0", "0", Integer.valueOf(Helper.loadSavedPreferenceString("tripId", ctx)),
                        Helper.localTimeSave(), Constant.unCheckStatusDropOff, "0", 0, Constant.stopNotArrivalStatus,
                        isNewStudent, schoolId));
        } catch (Exception ex) {
            Helper.ShowAlertByStatusCode(Helper.HandleException(ex, ctx).getStatusCode(), activity, ctx);
        }
    }

    /**
     * Builds one StopServer and appends it to allStopInfo, stamped with the saved routeId and the
     * current UTC time. Null or absent fields keep defaults: empty name, stop id and number -1,
     * type 0, school id -2, coordinates 0.0 and a detection range of 50.0. Values are read as
     * strings and parsed, so a non-numeric one throws, alerts and drops this stop only.
     */
    public void parseStop(JSONObject stopObject) {
        String stopName, stopTime;
        stopName = "";
        // Kept only when stopTime is absent; it does not have the hh:mm AM/PM form that converted
        // times take.
        stopTime = "00-00-00";
        int stopId, stopNumber, stopType, stopSchoolId;
        stopId = stopNumber = -1;
        stopType = 0;
        stopSchoolId = -2;
        double latitude, longitude, stopDetectionRange;
        latitude = longitude = 0.0;
        stopDetectionRange = 50.0;
        try {
            if (!stopObject.isNull("stopId"))
                stopId = Integer.valueOf(stopObject.getString("stopId"));
            if (!stopObject.isNull("stopName"))
                stopName = stopObject.getString("stopName");
            if (!stopObject.isNull("latitude"))
                latitude = Double.valueOf(stopObject.getString("latitude"));
            if (!stopObject.isNull("longitude"))
                longitude = Double.valueOf(stopObject.getString("longitude"));
            if (!stopObject.isNull("stopNumber"))
                stopNumber = Integer.valueOf(stopObject.getString("stopNumber"));
            if (!stopObject.isNull("stopTime")) {
                stopTime = convertTo12Hour(stopObject.getString("stopTime"));
                System.out.println("Parsing stop Time : " + stopTime);
            }
            if (!stopObject.isNull("detectionRange"))
                stopDetectionRange = Double.valueOf(stopObject.getString("detectionRange"));
            if (!stopObject.isNull("typeId")) {
                stopType = Integer.valueOf(stopObject.getString("typeId"));
            }
            if (!stopObject.isNull("schoolId")) {
                // After the isNull check, optString yields the same text getString would.
                stopSchoolId = Integer.valueOf(stopObject.optString("schoolId"));
            }
            allStopInfo.add(new StopServer(Helper.loadSavedPreferenceInteger("routeId", ctx), stopName, stopId, stopNumber,
                    latitude, longitude, Helper.utcDateTime(), stopTime, 0, stopDetectionRange, stopType, stopSchoolId));
        } catch (Exception ex) {
            Helper.ShowAlertByStatusCode(Helper.HandleException(ex, ctx).getStatusCode(), activity, ctx);
        }
    }

    /**
     * Adds one route point to allRouteInfo with the saved routeId and the current UTC time. A null
     * or absent coordinate becomes 0.0, and a non-numeric one alerts and drops the point.
     */
    private void parseCoordinates(JSONObject coordinateObject) {
        double latitude, longitude;
        latitude = longitude = 0.0;

        try {
            if (!coordinateObject.isNull("latitude"))
                latitude = Double.valueOf(coordinateObject.getString("latitude"));
            if (!coordinateObject.isNull("longitude"))
                longitude = Double.valueOf(coordinateObject.getString("longitude"));
            allRouteInfo.add(new RouteLatLangServer(Helper.loadSavedPreferenceInteger("routeId", ctx), latitude, longitude, Helper.utcDateTime()));
        } catch (Exception ex) {
            Helper.ShowAlertByStatusCode(Helper.HandleException(ex, ctx).getStatusCode(), activity, ctx);
        }
    }

    /**
     * Adds one guardian record to parentInfoList. Missing text fields become "UnKnown" and a
     * missing studentId becomes -1. The guardian name is read from the key guardian_name, and a
     * non-numeric studentId alerts and drops this record only.
     */
    private void parseParentInfo(JSONObject parentObject) {
        int studentId = -1;
        String studentName = "UnKnown";
        String guardianName = "UnKnown";
        String phoneNumber = "UnKnown";
        String email = "UnKnown";

        try {
            if (!parentObject.isNull("studentId"))
                studentId = Integer.valueOf(parentObject.getString("studentId"));
            if (!parentObject.isNull("studentName"))
                studentName = parentObject.getString("studentName");
            if (!parentObject.isNull("guardian_name"))
                guardianName = parentObject.getString("guardian_name");
            if (!parentObject.isNull("phoneNumber"))
                phoneNumber = parentObject.getString("phoneNumber");
            if (!parentObject.isNull("email"))
                email = parentObject.getString("email");
            parentInfoList.add(new ParentInfo(studentId, studentName, guardianName, phoneNumber, email, Helper.loadSavedPreferenceInteger("routeId", ctx)));
        } catch (Exception ex) {
            Helper.ShowAlertByStatusCode(Helper.HandleException(ex, ctx).getStatusCode(), activity, ctx);
        }
    }

    /**
     * Parses a 24-hour HH:mm:ss time and formats it as hh:mm with an AM/PM marker in the default
     * locale, e.g. "14:05:00" gives "02:05 PM" in English. If parsing fails, the stack trace is
     * printed and date stays null, so format throws and the catch in parseStop drops that stop.
     */
    private static String convertTo12Hour(String Time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(Time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("hh:mm aaa");
        return sdf.format(date);
    }

    /**
     * Shows a non-cancelable dialog asking whether to continue the running trip, with the route
     * and shift names filled into the localized wantToContinueTrip label. No stops the trip
     * through StopTrip with 0. Yes, when online, marks the bus as started and reopens the stop
     * screen with the records stored from before, since addAllInfo was skipped.
     */
    private void confirmationForRunnigTrip() {
        // Only one prompt stays open; an earlier one is dismissed before being replaced.
        if (dialogPreview != null)
            dialogPreview.dismiss();
        dialogPreview = new Dialog(ctx, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        // The window's attributes are copied, widened to full width with a 0.8 dim, and applied
        // only after show at the end of this method.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogPreview.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.8f;
        // The back key cannot close the dialog, so the driver must pick yes or no.
        dialogPreview.setCancelable(false);
        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);

        if (Helper.isTablet(ctx))
            headerText.setTextSize(30);
        else
            headerText.setTextSize(18);

        String info = databaseHandler.getTextForLabel(Constant.languageId, "wantToContinueTrip");
        // The placeholders take the saved routeName and the shiftName saved from this response in
        // doInBackground.
        info = info.replaceAll("@routeName", Helper.loadSavedPreferenceString("routeName", ctx));
        info = info.replaceAll("@shiftName", Helper.loadSavedPreferenceString("shiftName", ctx));
        headerText.setText(info);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPreview.dismiss();
                // Passes 0 as the flag, where LastStopCheckOut passes 1 to StopTrip.
                new StopTrip(activity, ctx, 0).execute();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the driver gets the internet message and stays on this screen;
                // the prompt is dismissed either way.
                if (Helper.isNetworkAvailable(ctx)) {
                    // Sets the opposite of the reset at the start of addAllInfo, so the trip
                    // counts as running again.
                    Helper.savePreferenceString("isBuStarted", "YES", ctx);
                    Helper.savePreferenceInteger("autoBusStart", 1, ctx);
                    Helper.savePreferenceInteger("expiredSession", 1, ctx);
                    // stopSchoolId was not reset because addAllInfo did not run for this trip, so
                    // the stored value is restored into the static field.
                    Constant.STOP_SCHOOL_ID = Helper.loadSavedPreferenceInteger("stopSchoolId", ctx);

                    if (Helper.isTablet(ctx)) {
                        Intent intent = new Intent(activity.getApplicationContext(), KidStop.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity.getApplicationContext(), StopStudent.class);
                        activity.startActivity(intent);
                    }
                    // The last entry of the shared opendActivity list is removed before this
                    // activity finishes, which the normal path in onPostExecute does not do.
                    Constant.opendActivity.remove(Constant.opendActivity.size() - 1);
                    activity.finish();
                } else
                    Helper.Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, activity);
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(layoutParams);
    }

    /**
     * Runs on the worker thread from doInBackground. It resets the trip progress preferences. For
     * each non-empty array it deletes the stored rows of that kind and parses the new ones into
     * the field lists, then it inserts every non-empty list. An empty array leaves that kind's
     * stored rows alone, except stops, where setStatusOfArrivedStop and deleteStoredLatlang run
     * instead.
     */
    private void addAllInfo(JSONArray studentsArray, JSONArray stopsArray, JSONArray routeCoordinatesArray, JSONArray parentArray) {
        System.out.println("Stop School Id: " + Helper.loadSavedPreferenceInteger("stopSchoolId", ctx));
        // Trip progress starts over: bus not started, school not reached, stop number and position
        // 0, and no school stop, both in preferences and in Constant.STOP_SCHOOL_ID.
        Helper.savePreferenceInteger("autoBusStart", -1, ctx);
        Helper.savePreferenceString("isBuStarted", "NO", ctx);
        Helper.savePreferenceString("isSchoolArrived", "NO", ctx);
        Helper.savePreferenceInteger("stopNumber", 0, ctx);
        Helper.savePreferenceInteger("stopPosition", 0, ctx);
        Helper.savePreferenceInteger("stopSchoolId", -1, ctx);
        Constant.STOP_SCHOOL_ID = -1;
        try {

            if (studentsArray.length() > 0) {
                // Deleting comes before parsing, so if every record of a kind fails to parse, that
                // kind ends up with no stored rows.
                Helper.deleteStudent(ctx);
                for (int p = 0; p < studentsArray.length(); p++) {
                    JSONObject studentObject = studentsArray.getJSONObject(p);
                    parseStudent(studentObject);
                }
            }

            if (stopsArray.length() > 0) {
                databaseHandler.deleteStopOfRoute(Helper.loadSavedPreferenceInteger("routeId", ctx));
                for (int j = 0; j < stopsArray.length(); j++) {
                    JSONObject stopObject = stopsArray.getJSONObject(j);
                    parseStop(stopObject);
                }
            }  else {
                Helper.setStatusOfArrivedStop(ctx);
                databaseHandler.deleteStoredLatlang();
            }

            if (routeCoordinatesArray.length() > 0) {
                databaseHandler.deleteCoordinateOfRoute(Helper.loadSavedPreferenceInteger("routeId", ctx));
                for (int k = 0; k < routeCoordinatesArray.length(); k++) {
                    JSONObject routeLatLangObject = routeCoordinatesArray.getJSONObject(k);
                    parseCoordinates(routeLatLangObject);
                }
            }

            if (parentArray.length() > 0) {
                databaseHandler.deleteParentInfo(Helper.loadSavedPreferenceInteger("routeId", ctx));
                for (int n = 0; n < parentArray.length(); n++) {
                    JSONObject parentObject = parentArray.getJSONObject(n);
                    parseParentInfo(parentObject);
                }
            }

            // Inserts come only after all four arrays are parsed, one batch per kind; a list left
            // empty by failed records skips its insert.
            if (allChildInfo.size() > 0)
                databaseHandler.addChildFromServer(allChildInfo);
            if (allStopInfo.size() > 0)
                databaseHandler.addStopFromServer(allStopInfo);
            if (allRouteInfo.size() > 0)
                databaseHandler.addRouteOfServer(allRouteInfo);
            if (parentInfoList.size() > 0)
                databaseHandler.addParentInfo(parentInfoList);

        } catch (Exception ex) {
            // A failure in a delete, JSON access or insert step replaces statusCode, alerts, and
            // returns before the first stop id is saved.
            statusCode = Helper.HandleException(ex, ctx).getStatusCode();
            Helper.ShowAlertByStatusCode(statusCode, activity, ctx);
            return;
        }
        try {
            // Saves the id of the first stop stored for the route as stopId; when no stop is
            // stored, get(0) throws and the empty catch leaves the previous stopId in place.
            Helper.savePreferenceInteger("stopId", databaseHandler.getAllStop((Helper.loadSavedPreferenceInteger("routeId", ctx))).get(0).getStopId(), ctx);
        } catch (Exception e) {
        }
    }
}
