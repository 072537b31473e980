/*
 * Runs as a background Android service that follows the driver's position, detects arrival at
 * route stops, uploads queued positions to the server and automatically checks students out. On
 * tablets the position comes from LocationManager through MyLocationListener, and on phones from
 * the fused location client. Both write the static lastUploadedLocation, which every loop reads.
 * startTimer starts four Handler loops that each repost themselves: startGettingLocation (mock
 * point, stop detection, marker, speed), sendLocation (upload or auto trip start), updateTime
 * (checkout) and networkUpdateRun (network time check). Most work is skipped unless the
 * "isBuStarted" preference equals "YES", and onDestroy stops all four loops.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.RouteLatLangServer;
import Model.ServiceResponse;
import Model.StopServer;
import Model.StoredLatLong;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushLocation extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Each handler is created in onCreate, which runs on the service's main thread, so all four
     * runnables run there one at a time.
     */
    Handler getLocationHandler, callUpdateLocationHandler,updateTimeHandler,networkUpDate;
    List<RouteLatLangServer> routeData = null;
    /**
     * Next mock route point to use; it grows by one on each mocked tick, and once it passes the
     * end GetMockedLocation keeps returning the last point.
     */
    int coordIndex = 0;
    /**
     * lastLatitude/lastLongitude hold the position of the last upload, set in
     * UpdateDriverLocation.onPreExecute. They start at 0, so the first distance check measures
     * from (0,0) and almost always passes.
     */
    double lastLatitude = 0, lastLongitude = 0,firstLatitude=0,firstLongitude=0;
    List<StopServer> stopList = null;
    LatLng latitudeLogitude;
    /**
     * True while no upload is running. onPreExecute clears it, and onPostExecute or a failed
     * request sets it again, so sendLocation never starts a second upload over a running one.
     */
    boolean isServicehitted = true;
    DatabaseHandler databaseHandler;
    MyLocationListener locationListner;
    private LocationManager locationManager = null;
    /**
     * Previous fix for speedCalculation; a latitude of exactly 0 is read as no previous fix.
     */
    double lastLatitudeForSpeed = 0, lastLongitudeForSpeed = 0;
    private boolean isTablet = false;
    /**
     * Filled by startCheckOutTimeService from the pickup or drop-off preferences. The first is the
     * updateTime repost delay in milliseconds. The second is the threshold compared with Helper's
     * time difference.
     */
    int serviceHitIntervalTimeForStudentOffBoard, studentDropTimeInterval;
    /**
     * Static bus marker, created on the first animateAddMarker call that finds a running map
     * screen and reused after that.
     */
    public static Marker marker;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Static latest fix, null until the first one arrives. It is written by both listeners,
     * onConnected, getLocationAnyHow, the trip-start receiver and the mock path.
     */
    public static Location lastUploadedLocation = null;
    /**
     * Checkout loop. It marks Constant.isCheckOutThreadStarted so startCheckOutThread does not
     * start a second chain, and it reposts whether or not the trip has started.
     */
    private Runnable updateTime = new Runnable() {
        public void run() {
            try {
                if (Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                    checkOutAfterParticularInterval();
                }
                Constant.isCheckOutThreadStarted = true;
            } catch (Exception e) {
                Constant.isCheckOutThreadStarted = false;
            }
            updateTimeHandler.postDelayed(updateTime, serviceHitIntervalTimeForStudentOffBoard);
        }
    };
    private Runnable networkUpdateRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                    if(Helper.isNetworkAvailable(PushLocation.this)){
                        Helper.hitTimeServiceForNewworkCheck(PushLocation.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Repeats at the "updateLastLocationTime" preference interval, and reposts even when
            // the check threw.
            networkUpDate.postDelayed(networkUpdateRun, Helper.loadSavedPreferenceInteger("updateLastLocationTime",PushLocation.this));
        }
    };
    private Runnable startGettingLocation = new Runnable() {
        public void run() {
            try {
                // Needs a fix first. On a mocked route the real fix is replaced by the next route
                // point; coordIndex is post-incremented, so index 0 is used and the field becomes
                // 1.
                if (lastUploadedLocation != null && Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                    if (AppData.isSelectedRouteMocked) {
                        lastUploadedLocation = GetMockedLocation(coordIndex++);
                    }
                    // Runs stop detection on this fix before the marker moves, so arrival is
                    // recorded at the position shown.
                    stopArrivingReal();
                    latitudeLogitude = new LatLng(lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude());
                    if (Helper.loadSavedPreferenceString("view", PushLocation.this).equalsIgnoreCase("map")) {
                        animateAddMarker();
                    }
                    // Both conditions can hold at once, and then the marker is animated twice in
                    // one tick.
                    if (MobileMap.isMobileMapIsRunning) {
                        animateAddMarker();
                    }
                }
            } catch (Exception e) {
                // Any failure in this tick, such as an empty mock route or a stop lookup error,
                // falls back to a one-shot GpsTracker fix.
                e.printStackTrace();
                getLocationAnyHow();
            }
            // Speed is updated on every tick with a fix, even before the trip has started.
            if (lastUploadedLocation != null) {
                speedCalculation(lastUploadedLocation);
            }
            getLocationHandler.postDelayed(startGettingLocation, Helper.loadSavedPreferenceInteger("pushLocationTime", PushLocation.this));
        }
    };

    /**
     * While the trip runs it uploads, and before that it watches for movement large enough to
     * start the trip automatically.
     */
    private Runnable sendLocation = new Runnable() {
        public void run() {
            if (Helper.loadSavedPreferenceString("isBuStarted", PushLocation.this).equalsIgnoreCase("YES")) {
                if (lastUploadedLocation != null && isServicehitted) {
                    if (Helper.isNetworkAvailable(PushLocation.this)) {
                        // Uploads only when the fix is more than "distanceBetweenLatLang" meters
                        // from the last uploaded point. With a threshold of 50, moving 60 m
                        // uploads and moving 40 m waits.
                        if (sendCalculateDistance(lastLatitude, lastLongitude) >
                                Double.valueOf(Helper.loadSavedPreferenceInteger("distanceBetweenLatLang", PushLocation.this))) {
                            new UpdateDriverLocation().execute();
                            if (Helper.loadSavedPreferenceString("view", PushLocation.this).equalsIgnoreCase("map")) {
                                animateAddMarker();
                            }
                        }
                    } else {
                        // Shown again on every tick for as long as the network is down.
                        Helper.showCustomAlertForInternet(PushLocation.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"));
                    }
                }
            } else {
                // Before the trip starts: when the fix is farther than "autoStartBusDistance" from
                // the saved first point, "autoBusStart" is not 1 and "autoStartBusFlag" is 1, the
                // trip starts. Tablets call KidStop directly and phones send a broadcast.
                if (firstCalculateDistance() > Double.valueOf(Helper.loadSavedPreferenceInteger("autoStartBusDistance",PushLocation.this))
                       ){
                    if (Helper.loadSavedPreferenceInteger("autoBusStart",PushLocation.this) != 1){
                        if (Helper.loadSavedPreferenceInteger("autoStartBusFlag",PushLocation.this) == 1) {
                            if (Helper.isTablet(PushLocation.this)) {
                                ((KidStop) KidStop.context).onStartTrip();
                            }
                            else{
                                Intent intent = new Intent("broadcastReceiverStartTrip");
                                sendBroadcast(intent);
                            }
                        }
                   }
                }
            }
            // Shares the "pushLocationTime" interval with startGettingLocation.
            callUpdateLocationHandler.postDelayed(sendLocation, Helper.loadSavedPreferenceInteger("pushLocationTime", PushLocation.this));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound; binding gets no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        firstLatitude=0.0;
        firstLongitude=0.0;
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this);
        databaseHandler = Helper.getDataBaseHandlerObject(this);
        LoadMockRouteData();
        // On tablets the listener is created before startGps registers it. startGps fetches
        // locationManager itself because the field is still null here.
        if (Helper.isTablet(this)) {
            locationListner = new MyLocationListener();
            startGps();
            isTablet = true;
            locationManager = (LocationManager) this
                    .getSystemService(Service.LOCATION_SERVICE);
        } else {

            // The phone client is only built here; onStartCommand connects it, and onConnected
            // requests the updates.
            buildGoogleApiClient();


        }
        callUpdateLocationHandler = new Handler();
        getLocationHandler = new Handler();
        updateTimeHandler = new Handler();
        networkUpDate= new Handler();
        stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
        startTimer();
        // Registered last; onDestroy unregisters it.
        Helper.registerAppReceiver(this, sendFirstLatLangAfterTripStart, "sendFirstLatLangAfterTripStart");
    }

    /**
     * Reloads the route points for Constant.ROUTE_ID only when the argument equals "Dummy",
     * ignoring case; any other value leaves routeData unchanged.
     */
    public void routeRunning(String driverRoute) {
        if (driverRoute.equalsIgnoreCase("Dummy")) {

            routeData = databaseHandler.getAllRouteLatLang(Constant.ROUTE_ID);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // May run many times. On tablets startGps requests updates again with the same listener
        // object, which LocationManager treats as replacing the earlier request.
        if (Helper.isTablet(this)) {
            startGps();
            locationManager = (LocationManager) this.getSystemService(Service.LOCATION_SERVICE);
            // Kept once made: the listener startGps registered is the one onDestroy removes.
            if (locationListner == null)
                locationListner = new MyLocationListener();
        } else {
            mGoogleApiClient.connect();
        }
        if (locationListner == null)
            locationListner = new MyLocationListener();
        // The system restarts the service after killing it; the intent is not read, so a null
        // restart intent is harmless.
        return START_STICKY;
    }

    /**
     * Marks the route as mocked when its id, as a string, is in AppData.DummyRoutes. It sets the
     * flag true and never clears it here, and it always loads that route's points.
     */
    private void LoadMockRouteData() {

        int routeId = Helper.loadSavedPreferenceInteger("routeId", this);

        if (AppData.DummyRoutes.length > 0 && Arrays.asList(AppData.DummyRoutes).contains(Integer.toString(routeId))) {
            AppData.isSelectedRouteMocked = true;
        }

        routeData = databaseHandler.getAllRouteLatLang(routeId);
    }



    /**
     * Clamps the index at the last point: with 5 points, index 7 gives point 4. An empty routeData
     * throws, and startGettingLocation catches it.
     */
    private Location GetMockedLocation(int coordIndex) {

        int totalCoords = routeData.size();
        Location loc = new Location("");

        if (coordIndex < totalCoords) {
            loc.setLongitude(routeData.get(coordIndex).getRouteLogitude());
            loc.setLatitude(routeData.get(coordIndex).getRouteLatitude());

        } else {
            loc.setLongitude(routeData.get(totalCoords - 1).getRouteLogitude());
            loc.setLatitude(routeData.get(totalCoords - 1).getRouteLatitude());
        }

        return loc;
    }

    /**
     * Runs each loop once right away, and each one then reposts itself. The checkout loop starts
     * only if the current stop type allows it.
     */
    public void startTimer() {
        startGettingLocation.run();
        sendLocation.run();
        startCheckOutTimeService();
        networkUpdateRun.run();
    }


    @Override
    public void onDestroy() {
        // Removing the callbacks ends the four loops. The flag is reset so a later service
        // instance can start checkout again.
        super.onDestroy();
        callUpdateLocationHandler.removeCallbacks(sendLocation);
        getLocationHandler.removeCallbacks(startGettingLocation);
        updateTimeHandler.removeCallbacks(updateTime);
        networkUpDate.removeCallbacks(networkUpdateRun);
        unregisterReceiver(sendFirstLatLangAfterTripStart);
        Constant.isCheckOutThreadStarted = false;

        if (Helper.isTablet(this))
            locationManager.removeUpdates(locationListner);
        else {
            if (mGoogleApiClient!=null) {
                mGoogleApiClient.disconnect();
            }
        }
    }


    /**
     * Tests every stop against the current fix. Arrival handling can reload stopList during the
     * loop, and size() is read again on each pass.
     */
    public void stopArrivingReal() throws InterruptedException {

        for (int i = 0; i < stopList.size(); i++) {
            if (lastUploadedLocation != null) {
                double calculatedDistance = Calculation(lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude(),


                        stopList.get(i).getStopLatitude(), stopList.get(i).getStopLongitude());

                // Passes the index, not the stop, because later steps look the stop up again in
                // the reloaded list.
                CompareDistance(calculatedDistance, stopList.get(i).getStopDetectionRange(), i);

            }
        }
    }


    // Haversine distance between two points, in meters
    private double Calculation(double initialLat, double initialLong,
                               double finalLat, double finalLong) {

        // R is the Earth radius in kilometres, so R * c is kilometres.
        int R = 6371;
        double dLat = this.toRadians(finalLat - initialLat);
        double dLon = this.toRadians(finalLong - initialLong);
        double lat1 = this.toRadians(initialLat);
        double lat2 = this.toRadians(finalLat);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Rounds to 0.0001 km before converting, so results move in 0.1 m steps: 0.12345 km
        // becomes "0.1235", which is 123.5 m.
        String roundedKm = String.format(Locale.US, "%.4f", R * c);
        double d = Double.parseDouble(roundedKm);
        d = d * 1000;
        return d;
    }

    /**
     * Degrees to radians, for example 180 gives π.
     */
    private double toRadians(double deg) {
        return deg * (Math.PI / 180);
    }

    private void CompareDistance(double calculatedDistance,
                                 double stopDetectionRange, int i) {

        // Inclusive, so a distance equal to the detection range counts as arrival.
        if (calculatedDistance <= stopDetectionRange) {
            checkStopAlreadyArrived(i);
        }

    }

    /**
     * On pickup routes a school stop, and on other routes a depot stop, is accepted only once
     * getArrivedState has at least two entries. Any other stop is accepted at once.
     */
    private void CallingShowStop(int iterator) {
        int stopType = stopList.get(iterator).getStopType();
        if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)){
            if(stopType == Constant.STOP_TYPE_SCHOOL) {
                if(databaseHandler.getArrivedState(Constant.ROUTE_ID).size() >= 2) {
                    showStop(iterator);
                }
            }else {
                showStop(iterator);
            }
        }else{
            if(stopType == Constant.STOP_TYPE_DEPO){
                if(databaseHandler.getArrivedState(Constant.ROUTE_ID).size()>= 2) {
                    showStop(iterator);
                }
            }else{
                showStop(iterator);
            }
        }
    }

    /**
     * Records arrival: it marks the stop in the database, queues a StoredLatLong tagged with the
     * stop id for the next upload, and saves the stop in preferences and Constant. It then
     * broadcasts the timing, refreshes lists, closes the open detail screen, speaks the stop on
     * tablets and re-evaluates checkout.
     */
    private void showStop(int iterator) {
        int stopId = stopList.get(iterator).getStopId();
        String stopTime = stopList.get(iterator).getStopTime();

        databaseHandler.upDateArrivedStop(stopId);
        if (lastUploadedLocation != null) {
            // With no fix, no row is queued, but the stop is still marked arrived.
            databaseHandler.addLatLong(new StoredLatLong(0, lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude(), Helper.localTimeSave(), stopId));
        }
        databaseHandler.updateStopArrivalStatusInChildTable(stopId,Constant.ROUTE_ID);
        Helper.savePreferenceInteger("stopId", stopId, PushLocation.this);
        Helper.savePreferenceString("stopName", stopList.get(iterator).getStopName(), PushLocation.this);
        Helper.savePreferenceInteger("stopNumber", stopList.get(iterator).getStopNumber(), PushLocation.this);
        Helper.savePreferenceInteger("stopPosition", iterator, PushLocation.this);
        Helper.savePreferenceInteger("stopSchoolId", stopList.get(iterator).getStopSchoolId(), PushLocation.this);
        // Saved before speakStop and startCheckOutTimeService, which both read "stopType" from
        // preferences.
        Helper.savePreferenceInteger("stopType", stopList.get(iterator).getStopType(), PushLocation.this);
        Constant.STOP_SCHOOL_ID = stopList.get(iterator).getStopSchoolId();
        Constant.STOP_TYPE =  stopList.get(iterator).getStopType();
        setStopArrivalTime(stopTime);
        databaseHandler.upDateStudentArrivalStatus(Constant.ROUTE_ID,stopId);
        if(Helper.isTablet(PushLocation.this)){
            if(KidStop.isActivityRunning ){
                Helper.setStopAdapter(KidStop.context);
                Helper.setStudentAdapter(KidStop.context);
            }
        }else{
            Intent intent = new Intent("broadcastReceiverRefreshList");
            sendBroadcast(intent);
        }
        // Any of these three screens open when a stop arrives is closed through Constant.activity.
        if(Helper.loadSavedPreferenceString("openActivity",PushLocation.this).equalsIgnoreCase("OnBoardStatus")){
            Constant.activity.finish();
        }
        if(Helper.loadSavedPreferenceString("openActivity",PushLocation.this).equalsIgnoreCase("OnBoardMobile")){
            Constant.activity.finish();
        }
        if(Helper.loadSavedPreferenceString("openActivity",PushLocation.this).equalsIgnoreCase("MobileMap")){
            Constant.activity.finish();
        }
        if(Helper.isTablet(this)){
            speakStop(stopList.get(iterator).getStopName());
        }

        startCheckOutTimeService();

    }

    /**
     * If the saved first latitude is 0, it saves the current fix as the first point and returns 0.
     * Otherwise it returns the meters from that saved point to the current fix, and 0 when there
     * is no fix.
     */
    private double firstCalculateDistance() {
        double distance =0;
        if(Double.valueOf(Helper.loadSavedPreferenceString("firstLatitude",PushLocation.this))==0){
            if(lastUploadedLocation!=null) {
                Helper.setLocation(lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude(), PushLocation.this);
            }
        }else {
            if(lastUploadedLocation!=null) {
                distance =  Calculation(Double.valueOf(Helper.loadSavedPreferenceString("firstLatitude", PushLocation.this)),
                        Double.valueOf(Helper.loadSavedPreferenceString("firstLongitude", PushLocation.this)),
                        lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude());
            }
        }
        return distance;
    }


    /**
     * Returns 0 without a fix, so sendLocation then never passes its distance check.
     */
    private double sendCalculateDistance(double latitude,double longitude) {
        double distance =0;
        if(lastUploadedLocation!=null) {
            distance =  Calculation(latitude,longitude,
                    lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude());
        }

        return distance;
    }



    /**
     * Picks the best enabled provider for fine, high-accuracy fixes with bearing and speed and no
     * cost. When none matches, nothing is registered until the next call.
     */
    private void startGps() {
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) this
                        .getSystemService(Service.LOCATION_SERVICE);
            }

            if (locationManager != null) {

                final Criteria criteria = new Criteria();

                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(true);
                criteria.setCostAllowed(false);
                criteria.setSpeedRequired(true);

                final String bestProvider = locationManager
                        .getBestProvider(criteria, true);
                if (bestProvider != null) {
                    // Asks for updates at most every 100 ms and after 1 m of movement. Failures in
                    // this method are printed and the service goes on.
                    locationManager.requestLocationUpdates(bestProvider, 100, 1,
                            locationListner);

                }
            }
        } catch (Exception ex) {
            Helper.HandleException(ex, PushLocation.this);

        }

    }


    /**
     * Only stores each fix; provider state changes are ignored.
     */
    private class MyLocationListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            lastUploadedLocation = location;
        }


        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }


    /**
     * onPreExecute builds the JSON on the main thread, doInBackground posts it, and onPostExecute
     * handles a session timeout. The Byte result is always null.
     */
    private class UpdateDriverLocation extends AsyncTask<Void, Void, Byte> {
        JSONArray array;
        /**
         * Sequence range of the stored rows in this batch; it stays 0 when there are none.
         */
        int intial, last, statusCode;

        @Override
        protected void onPreExecute() {
            isServicehitted = false;
            List<StoredLatLong> data = databaseHandler.sendLatLong();
            array = new JSONArray();
            // Takes the first and last rows as the bounds, so it relies on sendLatLong returning
            // rows ordered by sequence.
            if (data.size() > 0) {
                intial = data.get(0).getSequence();
                last = data.get(data.size() - 1).getSequence();
            }
            try {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject arrivalPoint = new JSONObject();
                    arrivalPoint.put("stopId", data.get(i).getStopId());
                    arrivalPoint.put("latitude", data.get(i).getRouteLatitude());
                    arrivalPoint.put("longitude", data.get(i).getRouteLongitude());
                    arrivalPoint.put("timeArrived", data.get(i).getTime());
                    array.put(arrivalPoint);
                }
                // The live point always comes last with stopId "0". Two stored rows give an array
                // of three objects; without a fix the last object has only stopId and time.
                JSONObject currentPoint = new JSONObject();
                currentPoint.put("stopId", "0");
                if (lastUploadedLocation != null) {
                    currentPoint.put("latitude", lastUploadedLocation.getLatitude());
                    currentPoint.put("longitude", lastUploadedLocation.getLongitude());
                }
                currentPoint.put("timeArrived", Helper.localTimeSave());
                array.put(currentPoint);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs before the request is sent, so the next distance check measures from here
                // whether or not the upload succeeds.
                if (lastUploadedLocation != null) {
                    lastLatitude = lastUploadedLocation.getLatitude();
                    lastLongitude = lastUploadedLocation.getLongitude();
                }
            }
        }

        @Override
        protected Byte doInBackground(Void... params) {
            try {
                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("tripId", Helper.loadSavedPreferenceString("tripId", PushLocation.this));
                nameValuePairs.put("latLongData", array.toString());

                ServiceResponse res = Helper.ExecuteHttpRequest("PushBusLocation", nameValuePairs, PushLocation.this);
                statusCode = res.getStatusCode();
                // Only a 200 response marks the batch rows from intial to last; otherwise they are
                // sent again next time.
                if (statusCode == 200) {
                    databaseHandler.updateStoredLatLongStatus(intial, last);
                }
            } catch (Exception e) {
                // Resets the flag here too, and takes the status from HandleException so
                // onPostExecute can still detect a session timeout.
                isServicehitted = true;
                statusCode = Helper.HandleException(e, PushLocation.this).getStatusCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Byte param) {
            // The expiry dialog appears only while "expiredSession" is 1, and setting it to 0
            // stops later timeouts from showing it again.
            if (statusCode == Constant.sessionTimeOut) {
                try {
                    if (Helper.loadSavedPreferenceInteger("expiredSession", PushLocation.this) == 1) {
                        Helper.savePreferenceInteger("expiredSession", 0, PushLocation.this);
                        String message = databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired");
                        Helper.Confirmation(Constant.context, message, 1, Constant.activity);
                    }
                } catch (Exception e) {
                }
            }
            isServicehitted = true;
        }

    }

    /**
     * Same haversine steps as Calculation, applied to the previous fix and this one. On the first
     * call both points are the same, so the speed is 0.
     */
    private void speedCalculation(Location loc) {
        int R = 6371;
        double lat2, dLon, dLat, a, lat1, c;
        if (lastLatitudeForSpeed != 0) {
            dLat = this.toRadians(loc.getLatitude() - lastLatitudeForSpeed);
            dLon = this.toRadians(loc.getLongitude() - lastLongitudeForSpeed);
            lat1 = this.toRadians(lastLatitudeForSpeed);
        } else {
            dLat = this.toRadians(loc.getLatitude() - loc.getLatitude());
            dLon = this.toRadians(loc.getLongitude() - loc.getLongitude());
            lat1 = this.toRadians(loc.getLatitude());
        }
        lat2 = this.toRadians(loc.getLatitude());

        a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        String roundedKm = String.format(Locale.US, "%.4f", R * c);
        double d = Double.parseDouble(roundedKm);
        double meters = d * 1000;
        // Dividing the meters by 2 gives m/s only when consecutive calls are
        // two seconds apart, and 3.6 converts to km/h. Example: 20 m gives 10 m/s, or 36 km/h.
        double speed = ((meters / 2) * 3.6);
        // Stored as a string preference for other screens to read.
        Helper.savePreferenceString("speed", String.valueOf(speed), PushLocation.this);
        lastLatitudeForSpeed = loc.getLatitude();
        lastLongitudeForSpeed = loc.getLongitude();
    }

    /**
     * Moves the bus marker to latitudeLogitude on KidStop for tablets or MobileMap for phones,
     * creating it first if needed. Errors from the map are ignored.
     */
    public void animateAddMarker() {
        if (latitudeLogitude != null) {
            if (isTablet) {
                try {
                    if (marker == null) {
                        if (KidStop.isActivityRunning){
                            marker = KidStop.googleMap.addMarker(new MarkerOptions().position(latitudeLogitude).
                                    icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
                        }
                    }
                    if (marker != null) {
                        if (KidStop.isActivityRunning) {
                            ((KidStop) KidStop.context).animateMarker(marker, latitudeLogitude, false);
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                try {
                    if (marker == null) {
                        if(MobileMap.isMobileMapIsRunning) {
                            marker = MobileMap.googleMap.addMarker(new MarkerOptions().position(latitudeLogitude).
                                    icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
                        }
                    }
                    if (marker != null) {

                        if(MobileMap.isMobileMapIsRunning) {
                            ((MobileMap) MobileMap.context).animateMarker(marker, latitudeLogitude, false);
                        }
                    }
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * One-shot fallback fix. It may set lastUploadedLocation to null, and then the marker position
     * stays as it was.
     */
    public void getLocationAnyHow() {
        GpsTracker gps = new GpsTracker(PushLocation.this);
        lastUploadedLocation = gps.getLocation();
        if (lastUploadedLocation != null) {
            latitudeLogitude = new LatLng(lastUploadedLocation.getLatitude(), lastUploadedLocation.getLongitude());
        }
    }

    /**
     * Reloads stopList from the database so the arrived flag is current. A stop already marked
     * arrived is ignored, so each stop is handled once.
     */
    private void checkStopAlreadyArrived(int iterator) {
        stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
        if (stopList.get(iterator).getArrived() == 0) {
            CallingShowStop(iterator);
        }

    }

    /**
     * Sends how far local time is from the stop's scheduled time and whether the bus is delayed or
     * early. The broadcast action depends on whether the device is a tablet.
     */
    private void setStopArrivalTime(String stopTime) {
        String timeDiff;
        timeDiff = Helper.getDiffernceBetweenTime(Helper.localTime(), stopTime);
        String timeDiffSign = Helper.delayEarly(Helper.localTime(), stopTime);

        Intent intent;
        if(Helper.isTablet(PushLocation.this) ){

            intent = new Intent("garrivel.dex.com.garrivel_driver");

        }else{
            intent= new Intent("broadcastReceiverStopArrivalTime");

        }
        intent.putExtra("timeDelay", timeDiff);
        intent.putExtra("delayOrEarly", timeDiffSign);
        sendBroadcast(intent);

    }

    /**
     * Depot stops are not announced. The two regexes space out the digits so speech reads them one
     * by one: "Stop12" becomes "Stop  1 2 " followed by " arrived".
     */
    private  void speakStop(String stopName){
        try {
            int stopType = Helper.loadSavedPreferenceInteger("stopType", PushLocation.this);
            if (Constant.STOP_TYPE_DEPO != stopType) {
                if (KidStop.isActivityRunning || OnBoardStatus.isOnBoardStatus ){
                    ((KidStop) KidStop.context).speakWords(
                            stopName.replaceAll("([^\\d-]?)(-?[\\d\\.]+)([^\\d]?)", "$1 $2 $3")
                                    .replaceAll("(?=\\d)", "$0 ") + " arrived");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pickup routes check every child on the route; drop-off routes check only students at the
     * saved stop. A child is checked out only when not manual, with a detection time other than
     * "0", checked in, not yet checked out, and not detected for longer than
     * studentDropTimeInterval.
     */
    public void checkOutAfterParticularInterval() {
        try {
            List<ChildInfo> alldata = null;

            if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)){
                alldata = databaseHandler.getAllChildInfo(Constant.ROUTE_ID);
            }else{
                alldata = databaseHandler.getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(Constant.ROUTE_ID,Helper.loadSavedPreferenceInteger("stopId",PushLocation.this));
            }

            for (int i = 0; i < alldata.size(); i++) {
                // One student whose record fails is skipped; the others are still checked.
                try {
                    String detectionTime = alldata.get(i).getDetectionTime();
                    if (alldata.get(i).getManual() == 0) {
                        if (!detectionTime.equalsIgnoreCase("0")) {
                            // detectionTime must hold a date and a time separated by a space. A value
                            // without a space throws, and this student is skipped.
                            long checkOutTimeAfterInterval = Math.abs(Helper.getDiffernceBetweenTimeStartEndRoute(detectionTime.split(" ")[1], Helper.getlocalTime()));
                            Helper.logMessage("CheckOut : TimeDiff", alldata.get(i).getBeaconId()+":"+detectionTime +" - "+Helper.getlocalTime() +" = " + Long.toString(checkOutTimeAfterInterval)+"("+ alldata.get(i).getCheckInTime() +","+ alldata.get(i).getCheckOutTime()+")");
                            if(!alldata.get(i).getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && alldata.get(i).getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)){
                                // Strictly greater: with a threshold of 120, a gap of 150 checks
                                // out and a gap of 120 does not.
                                if ((checkOutTimeAfterInterval > studentDropTimeInterval)) {
                                    // The checkout is stamped with the last detection time, not
                                    // the current time.
                                    databaseHandler.upDateDropOffTimeInCaseOfBeaconDetection(alldata.get(i).getBeaconId(), alldata.get(i).getDetectionTime(), Integer.valueOf(Constant.autoCheckIn), Constant.checkOut);

                                    if (Helper.isTablet(PushLocation.this)) {
                                        if (KidStop.isActivityRunning || OnBoardStatus.isOnBoardStatus) {
                                            ((KidStop) KidStop.context).speakWords(alldata.get(i).getChildName() +" off boarded");
                                        }
                                        Helper.setStudentAdapter(this);
                                    } else {
                                        if (StopStudent.isStopStudentRunning) {
                                            Intent intentRefresh = new Intent("broadcastReceiverRefreshList");
                                            sendBroadcast(intentRefresh);
                                        }
                                    }
                                    // Runs once for every student checked out in this pass.
                                    Helper.callCheckInService(PushLocation.this);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Helper.HandleException(e, PushLocation.this);
                }
            }
        }catch (Exception e){}
    }


    /**
     * Called from startTimer and showStop. It reloads both intervals every time, so a running loop
     * uses the new delay on its next repost. It starts the loop only at a school stop on pickup
     * routes, or a regular stop on drop-off routes.
     */
    public void startCheckOutTimeService() {
            if(Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                serviceHitIntervalTimeForStudentOffBoard = Helper.loadSavedPreferenceInteger("serviceHitIntervalTimeForStudentOffBoardPickUp", PushLocation.this);
                studentDropTimeInterval = Helper.loadSavedPreferenceInteger("studentDropTimeIntervalForCheckOutPickUp", PushLocation.this);
                if(Helper.loadSavedPreferenceInteger("stopType",PushLocation.this) == Constant.STOP_TYPE_SCHOOL) {
                    startCheckOutThread(Constant.isCheckOutThreadStarted);
                }
            }else{
                serviceHitIntervalTimeForStudentOffBoard = Helper.loadSavedPreferenceInteger("serviceHitIntervalTimeForStudentOffBoardDropOff",PushLocation.this);
                studentDropTimeInterval = Helper.loadSavedPreferenceInteger("studentDropTimeIntervalForCheckOutDropOff",PushLocation.this);
                if(Helper.loadSavedPreferenceInteger("stopType",PushLocation.this) == Constant.STOP_TYPE_STOP) {
                    startCheckOutThread(Constant.isCheckOutThreadStarted);
                }
            }
    }

    /**
     * Starts only when no loop is marked as running; the first run sets the flag.
     */
    private void startCheckOutThread(boolean isCheckOutThreadStarted){
        if(!isCheckOutThreadStarted){
            System.out.println("CheckOut : Time: Thread method inside If");
            updateTime.run();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for high-accuracy updates at a 100 ms interval and seeds lastUploadedLocation with
        // the last known fix, which may be null.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(100);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        lastUploadedLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        lastUploadedLocation = location;
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Builds a new client and connects again, so repeated failures keep retrying.
        buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    /**
     * Sets up the fused location client with this service as its connection and failure listener.
     */
    synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    /**
     * Called when a trip starts. It gets a fix if none exists and uploads at once, without
     * checking the distance or isServicehitted.
     */
    private BroadcastReceiver sendFirstLatLangAfterTripStart = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (lastUploadedLocation == null) {
                GpsTracker gps = new GpsTracker(PushLocation.this);
                lastUploadedLocation = gps.getLocation();
            }
            new UpdateDriverLocation().execute();
        }
    };
}
