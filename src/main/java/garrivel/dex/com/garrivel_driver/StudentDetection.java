/*
 * Runs as an unbound background service that listens for beacon sightings and turns them into
 * student pickup and drop-off records. Each sighting may first be logged as a raw detection. It is
 * then filtered by signal strength against a saved threshold and routed by Constant.ROUTE_TYPE and
 * the saved stopType preference. Stop-wise branches stamp a detection time and location, while the
 * other branches can auto check a student in through checkIn, which writes the pickup time,
 * refreshes any visible student list and calls the check-in web service. Listening starts in
 * onCreate and stops in onDestroy.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.BeaconTimeSaveAsyncTask;

import Model.ChildInfo;
import Model.DetectedStudent;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.PlaceEventListener;

import java.util.Arrays;

public class StudentDetection extends Service {

    BeaconManager manager;
    BeaconEventListener eventListener;
    TextToSpeech textToSpeech;
    DatabaseHandler databaseHandler;
    private PlaceEventListener placeEventListener;

    /**
     * Shared across sightings: a stop-wise pickup sighting sets it to 1 when the beacon has no
     * detection time yet, so the student list is refreshed once, and then it is reset to 0. The
     * other pickup branch also clears it.
     */
    private int newBeaconPickUp = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        manager = new BeaconManager();
        databaseHandler = Helper.getDataBaseHandlerObject(StudentDetection.this);
        // The listener built below is attached only at the end of onCreate, by addListener.
        manager.startListening();
        eventListener = new BeaconEventListener() {
            @Override
            public void onBeaconSighting(final BeaconSighting sighting) {
                super.onBeaconSighting(sighting);

                String beaconName = sighting.getBeacon().getName();
                // Every sighting is logged with local time and RSSI before any filtering.
                Helper.logMessage( "BeaonDetection", Helper.getlocalTime() + " : " + beaconName + "(" + Integer.toString(sighting.getRSSI()) + ")" );
                // The raw detection record depends only on this saved flag being 1, not on route
                // type or signal strength.
                if (Helper.loadSavedPreferenceInteger("recordStudentDetectionFlag", StudentDetection.this) == 1) {
                    recordDetection(beaconName);
                }

                // The route type is compared case-insensitively with pickUpRoute, and any other
                // value falls through to the drop-off branch.
                if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                    // RSSI is a negative dBm value, so with a saved threshold of -80 a reading of
                    // -70 passes and -90 is ignored. Pickup also requires the bus-started
                    // preference to be "YES".
                    if (Helper.loadSavedPreferenceString("isBuStarted",StudentDetection.this).equalsIgnoreCase("YES") &&
                            sighting.getRSSI() > Helper.loadSavedPreferenceInteger("detectionRangePickUp",StudentDetection.this)) {
                        if (Helper.loadSavedPreferenceInteger("stopType", StudentDetection.this) == Constant.STOP_TYPE_SCHOOL) { // stop wise pick up
                            String value = databaseHandler.getDetectedTimePickUp(beaconName);
                            // A stored pickup detection time of "0" marks the beacon as new, which
                            // triggers the single list refresh below.
                            if (value.equalsIgnoreCase("0")) {
                                newBeaconPickUp = 1;
                            }
                            // If no location is available, the detection time is not updated, but
                            // the refresh and the check-out update still run.
                            Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
                            if (location != null) {
                                databaseHandler.upDateDetectedTime(beaconName, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            }
                            if (newBeaconPickUp == 1) {
                                refreshStudentList();
                                newBeaconPickUp = 0;
                            }
                            // This also stores check-out coordinates for a student already
                            // detected who still has the not-checked-out status.
                            updateBeaconDetectionTimeOffDropOffInPickUp(beaconName);
                        } else {
                            newBeaconPickUp = 0;
                            // Non-stop-wise pickup goes through pickupDetection, which may auto
                            // check the student in.
                            pickupDetection(sighting.getBeacon().getName());
                        }

                    }
                } else {

                    /* Drop Off Route */
                    if (sighting.getRSSI() > Helper.loadSavedPreferenceInteger("detectionRangeDropOff",StudentDetection.this)) {
                        // Unlike pickup, drop-off has no bus-started check, only the RSSI
                        // threshold.
                        if (Helper.loadSavedPreferenceInteger("stopType",StudentDetection.this) == Constant.STOP_TYPE_STOP) { // stop wise drop off
                            // This is a local flag, unlike the shared newBeaconPickUp used on the
                            // pickup path.
                            boolean isNewBeacon = false;
                            String value = databaseHandler.getDetectedTime(beaconName);
                            if (value.equalsIgnoreCase("0")) {
                                isNewBeacon = true;
                            }
                            Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
                            if (location != null) {
                                databaseHandler.upDateDetectedTimeStopWise(beaconName, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            }
                            if (isNewBeacon == true) {
                                refreshStudentList();
                            }

                        } else {  // distance wise drop off
                            dropOffDetection(sighting.getBeacon().getName());
                        }
                    }
                }
            }
        };
        manager.addListener(eventListener);
    }

    /**
     * The check-out update runs first, whatever the stop type. Auto check-in happens only when
     * stopType is not STOP_TYPE_SCHOOL and isPickUpTime reports the student as not checked in. On
     * a mocked route, a known student whose stop differs from the saved stopId is skipped: with
     * stopId 5, a student assigned stop 7 is ignored.
     */
    private void pickupDetection(String beaconName) {
        int stopType = Helper.loadSavedPreferenceInteger("stopType",StudentDetection.this);
        int stopId = Helper.loadSavedPreferenceInteger("stopId",StudentDetection.this);
        ChildInfo ci = databaseHandler.getStudent(beaconName);
        updateBeaconDetectionTimeOffDropOffInPickUp(beaconName);

        if (stopType == Constant.STOP_TYPE_SCHOOL) {  // if Stop wise pick up don't do any thing in this method
        } else {
            if (AppData.isSelectedRouteMocked && ci != null && stopId != ci.getStopId()) {

            } else {
                String result = databaseHandler.isPickUpTime(beaconName);
                if (result.equalsIgnoreCase(Constant.studentNotCheckedIn)) { // student not checked in
                    checkIn(beaconName);
                }
            }
        }
    }


    /**
     * Pending check-out coordinates are stored on every call. Auto check-in happens only when
     * stopType equals STOP_TYPE_SCHOOL and the student is not yet checked in.
     */
    private void dropOffDetection(String beaconName) { // update drop off time first if kid not checked out
        updateBeaconDetectionTimeOffDropOffInPickUp(beaconName);
        if (Helper.loadSavedPreferenceInteger("stopType",StudentDetection.this) == Constant.STOP_TYPE_SCHOOL)  // StopType if pick up , stop wise then do student auto check in
        {
            String result = databaseHandler.isPickUpTime(beaconName);
            if (result.equalsIgnoreCase(Constant.studentNotCheckedIn)) // student not checkedIn
            {
                checkIn(beaconName);
            }


        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This keeps the base Service start behaviour unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the beacon listening begun in onCreate.
        manager.stopListening();
    }


    /**
     * On a tablet, the adapter is updated directly, and only while KidStop is running. On a phone,
     * up to two broadcasts go out: one while the stop-student screen runs, and one when the
     * openActivity preference is "OnBoardMobile". Both can fire for the same call.
     */
    private void refreshStudentList() {
        if (Helper.isTablet(StudentDetection.this)) {
            if (KidStop.isActivityRunning == true) {
                Helper.setStudentAdapter(StudentDetection.this);
            }
        } else {  // refresh student list with new information
            if (StopStudent.isStopStudentRunning == true) {
                Intent intent = new Intent("broadcastReceiverRefreshList");
                sendBroadcast(intent);
            }
            if (Helper.loadSavedPreferenceString("openActivity",StudentDetection.this).equalsIgnoreCase("OnBoardMobile")) {
                Intent intent = new Intent("broadcastReceiverStudentCheckInCheckOut");  // refresh list in on board mobile activity
                sendBroadcast(intent);
            }
        }

    }

    /**
     * The pickup time, auto check-in marker and coordinates are written only when a location
     * exists. Without one, nothing is stored and no name is spoken. On a tablet with KidStop or
     * the on-board status screen active, the student's name is announced as boarded.
     */
    private void insertCheckInValue(String beaconName) {
        Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation,StudentDetection.this);
        System.out.println("Location: " + location);

        if (location != null) {
            databaseHandler.upDatePickUpTime(beaconName, Helper.localTimeSave(), Integer.valueOf(Constant.autoCheckIn), String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()), Constant.checkIn);

            if ((Helper.isTablet(StudentDetection.this) && (KidStop.isActivityRunning == true || OnBoardStatus.isOnBoardStatus == true))) {
                String name = databaseHandler.getNameByBeacon(beaconName);
                ((KidStop) KidStop.context).speakWords(name + " boarded");
            }
        }
    }

    /* Confirm auto check in */
    private void checkIn(String beaconName) {
        // The order is: store the check-in, then refresh so lists show it, then call the web
        // service. The refresh and the service call run even when no location allowed the write.
        insertCheckInValue(beaconName);
        refreshStudentList();
        Helper.callCheckInService(StudentDetection.this);// call web service

    }

    private void updateBeaconDetectionTimeOffDropOffInPickUp(String beaconName) {
        // Any exception from the lookup or the update is printed and swallowed, so one bad record
        // does not abort the sighting callback.
        try {
            ChildInfo ci = databaseHandler.getStudent(beaconName);
            if (ci != null) {
                upDateDetectionTimeOfBeaconInPickUpIfStudentNotGotOff(ci, beaconName);
            }
        } catch (Exception e) { e.printStackTrace();  }
    }

    /* Raw record of a sighting of a student's beacon, stored and sent to RecordStudentDetection */
    private void recordDetection(String beaconName) {
        // A record is stored only when the beacon maps to a known student and a location is
        // available.
        ChildInfo ci = databaseHandler.getStudent(beaconName);
        Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
        if (ci != null && location != null) {
            DetectedStudent detectedStudent = new DetectedStudent();
            detectedStudent.setStudentId(ci.getChildId());
            detectedStudent.setBeaconId(beaconName);
            detectedStudent.setRouteId(ci.getRouteId());
            detectedStudent.setTripId(ci.getTripId());
            detectedStudent.setStopId(Helper.loadSavedPreferenceInteger("stopId", StudentDetection.this));
            detectedStudent.setTime(Helper.localTimeSave());
            // ROUTE_TYPE must parse as an integer here, or Integer.valueOf throws
            // NumberFormatException.
            detectedStudent.setTypeId(Integer.valueOf(Constant.ROUTE_TYPE));
            detectedStudent.setLatitude(String.valueOf(location.getLatitude()));
            detectedStudent.setLongitude(String.valueOf(location.getLongitude()));
            // The record is stored as a one-item list, and the async task is started after each
            // stored sighting.
            databaseHandler.addStudentForDetectionPurposeTest(Arrays.asList(detectedStudent));
            new BeaconTimeSaveAsyncTask(StudentDetection.this).execute();
        }
    }

    // record check-out location for a student already detected but not yet checked out
    private void upDateDetectionTimeOfBeaconInPickUpIfStudentNotGotOff(ChildInfo ci, String beaconName) {
        System.out.println("CheckOut : Time: " + beaconName + "  " + ci.getDetectionTime());
        // A detection time of "0" means the beacon was never detected, so nothing happens. Only a
        // detected student whose check-out time still equals studentNotCheckedOut, and only when a
        // location exists, gets check-out coordinates.
        if (!ci.getDetectionTime().equalsIgnoreCase("0")) {
            System.out.println("CheckOut : Status: " + beaconName + "  " + ci.getSentStatusDropOff());
            if (ci.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StudentDetection.this);
                if (location != null) {
                    databaseHandler.upDateCheckOutTimeIfAlReadyDetectedAndNotCheckOut(beaconName, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                }
            }
        }
    }


}
