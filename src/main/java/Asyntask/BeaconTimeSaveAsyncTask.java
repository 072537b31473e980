/*
 * Uploads beacon detections for the saved route. onPreExecute reads the detected students for the
 * routeId preference, turns each one into a JSON object and marks the list with
 * updateDetectedStudentPre. doInBackground posts the array to "RecordStudentDetection" and marks
 * the same list with updateDetectedStudentPost on HTTP 200, or with updateDetectedStudentNormal
 * otherwise. The detectedStudents field carries that list from one step to the next.
 */
package Asyntask;

import Model.DetectedStudent;
import Model.ServiceResponse;

import android.content.Context;
import android.os.AsyncTask;

import garrivel.dex.com.garrivel_driver.DatabaseHandler;
import garrivel.dex.com.garrivel_driver.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconTimeSaveAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private DatabaseHandler databaseHandler;
    private JSONArray arrayOfStudentToSend;
    List<DetectedStudent> detectedStudents;
    private JSONObject object;
    int responseCode = 0;

    public BeaconTimeSaveAsyncTask(Context context) {
        this.context = context;
        databaseHandler = Helper.getDataBaseHandlerObject(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        detectedStudents = new ArrayList<>();
        // Replaces the empty list created just above; the database result is the list that both
        // phases mark.
        detectedStudents = databaseHandler.getAllStudentWhoBeaconDetected(Helper.loadSavedPreferenceInteger("routeId", context));

        arrayOfStudentToSend = new JSONArray();
        for (int i = 0; i < detectedStudents.size(); i++) {
            JSONObject localJsonObject = new JSONObject();
            try {
                localJsonObject.put("studentId", detectedStudents.get(i).getStudentId());
                localJsonObject.put("beaconName", detectedStudents.get(i).getBeaconId());
                localJsonObject.put("tripId", detectedStudents.get(i).getTripId());
                localJsonObject.put("stopId", detectedStudents.get(i).getStopId());
                localJsonObject.put("typeId", detectedStudents.get(i).getTypeId());
                localJsonObject.put("detectionDatetime", detectedStudents.get(i).getTime());
                localJsonObject.put("latitude", detectedStudents.get(i).getLatitude());
                localJsonObject.put("longitude", detectedStudents.get(i).getLongitude());
            } catch (Exception e) {

            }
            // Appended even when a put failed, so an object holding only the keys set before the
            // failure is still sent.
            arrayOfStudentToSend.put(localJsonObject);
        }
        // Runs on the main thread before the request and marks exactly the rows about to be sent.
        databaseHandler.updateDetectedStudentPre(detectedStudents);

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            final HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("studentDetectionData", arrayOfStudentToSend.toString());
            System.out.println("Pairs Beacon : " + pairs);
            final ServiceResponse res = Helper.ExecuteHttpRequest(
                    "RecordStudentDetection",
                    pairs, context);
            responseCode = res.getStatusCode();
            System.out.println("Pairs check Response : " + responseCode);
            if (responseCode == 200) {
                object = new JSONObject(res.getResponseText());
                // The body is parsed, but only the status code decides how the rows are marked.
                databaseHandler.updateDetectedStudentPost(detectedStudents);
            } else {
                databaseHandler.updateDetectedStudentNormal(detectedStudents);
            }
        } catch (final Exception e) {
            // If the request throws, neither the post nor the normal update runs, so the rows keep
            // the state updateDetectedStudentPre gave them.
            responseCode = Helper.HandleException(e, context)
                    .getStatusCode();

        }
        return null;

    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
    }
}
