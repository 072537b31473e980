/*
 * Drives a running trip with simulated GPS fixes through the shadow LocationManager and with
 * beacon sightings through BeaconManager.deliverSighting. The tests then check what PushLocation
 * and StudentDetection did: stop arrivals, saved preferences, local database rows, spoken texts
 * and the records the server received. Each test starts with openRoute, which logs in, applies
 * configuration changes and opens a route row; it then moves time on with pass or settle. Fixes
 * are placed at the fixed points of route 101 and moved north by a number of meters. A threshold
 * such as the 50 m stop range or the 100 m autoStartBusDistance can therefore be approached from
 * either side.
 */
package garrivel.dex.com.garrivel_driver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gimbal.android.BeaconManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20, 21, 22, 23 and 25: the trip's background services fed by fixes and beacon sightings. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    // route 101 (pick-up): depot 1101, Oak Street 1102, Pine Avenue 1103, school 1104
    static final double[] DEPOT = {39.78, -89.66}, OAK = {39.783, -89.656}, PINE = {39.786, -89.652}, SCHOOL = {39.789, -89.648};
    /**
     * Created anew for each test, with its own server and app statics.
     */
    AppDriver app;
    Context ctx;
    /**
     * Taken after AppDriver has reset the handler's statics, so it is this test's database.
     */
    DatabaseHandler db;

    @Before
    public void setUp() {
        app = new AppDriver();
        ctx = RuntimeEnvironment.getApplication();
        db = Helper.getDataBaseHandlerObject(ctx);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in as driver01 with the given configuration changes and opens the route of a row. */
    private void openRoute(int row, String... configuration) throws Exception {
        // Arguments come in pairs of key then value and are written into the server's
        // configuration before launch, so the app reads them at log-in; an odd count throws on
        // configuration[i + 1].
        for (int i = 0; i < configuration.length; i += 2) {
            app.server.data().getJSONObject("configuration").put(configuration[i], configuration[i + 1]);
        }
        app.launch();
        app.logIn("5550100001", "driver01");
        // Rows past index 1 are listed only after "show more" is pressed. The row number is a
        // child index among the rows the ListView has laid out.
        if (row > 1) {
            app.click(R.id.showmoreroute);
        }
        ListView routes = app.view(R.id.route_list);
        routes.getChildAt(row).findViewById(R.id.header).performClick();
        app.settle();
        // A dialog after opening the route is the new students' notice; closing it leaves the
        // route screen in front.
        if (app.dialog() != null) {
            app.click(R.id.helper_info_close);   // the new students of the route
        }
    }

    /** A GPS fix as the device's receiver gives it. */
    private void fix(double[] at, double northMeters) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Meters become degrees of latitude at 111195 m per degree; for example, 40 m north adds
        // 40 / 111195 ≈ 0.00036 degrees.
        l.setLatitude(at[0] + northMeters / 111195.0);
        l.setLongitude(at[1]);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        app.settle();
    }

    private void sight(String beacon, int rssi) {
        // The sighting goes through the beacon manager's listener, and settling lets the detection
        // service and any upload finish.
        BeaconManager.deliverSighting(beacon, rssi);
        app.settle();
    }

    private void pass(int seconds) {
        // Advances the main looper's clock by whole seconds, so timed checks in the services fire,
        // then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.settle();
    }

    private void startTrip() {
        // The start button asks for confirmation, which delete_layout gives.
        app.click(R.id.startbus);
        app.click(R.id.delete_layout);
    }

    /** Standing still for a tick brings the saved speed back under speedCheck. */
    private void stopTrip() {
        pass(2);
        app.click(R.id.startbus);
        app.click(R.id.delete_layout);
    }

    /**
     * True while AppDriver still holds a controller for either service, meaning it was started and
     * not yet stopped.
     */
    private boolean servicesRunning() {
        return app.service(PushLocation.class) != null || app.service(StudentDetection.class) != null;
    }

    /**
     * One value per record of a kind, in the order received; optString gives "" when a record
     * lacks the key.
     */
    private List<String> sent(String kind, String key) {
        List<String> out = new ArrayList<>();
        for (JSONObject o : app.server.records(kind)) {
            out.add(o.optString(key));
        }
        return out;
    }

    /** The student was last seen this many minutes ago. */
    private void lastSeen(String beacon, int minutesAgo) {
        // detectionTime is stored as local "yyyy-MM-dd HH:mm:ss" text; for example, 2 minutes ago
        // is the current time minus 120000 ms.
        db.getMyWritableDatabase().execSQL("UPDATE childInfo SET detectionTime = ? WHERE beaconId = ?", new Object[]{
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)), beacon});
    }

    @Test
    public void phoneTripSavesSpeedMarksStopsAndUploadsPoints() throws Exception {
        openRoute(0);
        fix(DEPOT, 0);
        startTrip();
        // Starting the trip changes the server's trip status and makes the depot, stop 1101, the
        // current stop.
        assertEquals(1502, app.server.trip(101).getInt("tripStatusTypeId"));
        assertEquals(1101, Helper.loadSavedPreferenceInteger("stopId", ctx));

        // 111 m in one 2 s tick
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // 0.001 degrees is 0.001 × 111195 ≈ 111.2 m north of the depot.
        l.setLatitude(DEPOT[0] + 0.001);
        l.setLongitude(DEPOT[1]);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Read straight after the 2 s idle, before settling: 111.2 m / 2 s = 55.6 m/s, × 3.6 ≈
        // 200.2 km/h, within 0.5.
        assertEquals(111.2 / 2 * 3.6, Double.parseDouble(Helper.loadSavedPreferenceString("speed", ctx)), 0.5);
        app.settle();

        fix(OAK, 0);
        // Reaching Oak Street makes it the current stop, marks stop index 1 as arrived, shows the
        // delay as "<n> min", expands its student group and sends an arrival with the stop's
        // latitude.
        assertEquals(1102, Helper.loadSavedPreferenceInteger("stopId", ctx));
        assertEquals(1, db.getAllStop(101).get(1).getArrived());
        TextView delay = app.view(R.id.timedelay);
        assertEquals(View.VISIBLE, delay.getVisibility());
        assertTrue(delay.getText().toString().matches("\\d+ min"));
        assertTrue(((ExpandableListView) app.view(R.id.stopStudentList)).isGroupExpanded(1));
        JSONObject arrival = app.server.trip(101).getJSONArray("arrivals").getJSONObject(1);
        assertEquals("1102 39.783", arrival.get("stopId") + " " + arrival.get("latitude"));

        int uploads = app.server.records("locations").size();
        fix(OAK, 15);                     // under distanceBetweenLatLang (20 m): kept back
        assertEquals(uploads, app.server.records("locations").size());
        fix(OAK, 40);
        assertEquals(uploads + 1, app.server.records("locations").size());
        // The 40 m fix is the one sent as the trip's last position.
        assertEquals(OAK[0] + 40 / 111195.0, app.server.trip(101).getJSONObject("lastPosition").getDouble("latitude"), 1e-9);

        pass(60);                         // updateLastLocationTime
        // The timed report carries the route id.
        assertEquals("101", sent("locationTime", "routeId").get(0));

        stopTrip();
        assertEquals(1503, app.server.trip(101).getInt("tripStatusTypeId"));
        assertFalse(servicesRunning());
        assertTrue(app.current() instanceof Home);
    }

    @Test
    public void busMovingPastAutoStartBusDistanceStartsTheTrip() throws Exception {
        openRoute(0);
        fix(DEPOT, 0);                    // the first fix is kept as the start point
        fix(DEPOT, 90);
        // 90 m from the start point is still under 100 m, so the bus has not started.
        assertEquals("NO", Helper.loadSavedPreferenceString("isBuStarted", ctx));
        fix(DEPOT, 110);                  // past autoStartBusDistance (100 m)
        assertEquals("YES", Helper.loadSavedPreferenceString("isBuStarted", ctx));
        assertEquals(1502, app.server.trip(101).getInt("tripStatusTypeId"));
        // Once started, the home button is hidden.
        assertEquals(View.GONE, app.view(R.id.home).getVisibility());
    }

    @Test
    public void onADummyRouteTheBusFollowsTheStoredCoordinates() throws Exception {
        openRoute(2);                     // route 103, listed in dummyRoutes
        assertEquals(103, Helper.loadSavedPreferenceInteger("routeId", ctx));
        // The fix is 5000 m away from the route, yet the arrivals come in stop order and the last
        // position is exactly the depot's coordinates, so the stored coordinates are used instead
        // of the fixes.
        fix(DEPOT, 5000);                 // far from the route
        startTrip();
        // 14 s of clock give the following of stored coordinates time to reach every stop.
        pass(14);
        List<String> arrived = new ArrayList<>();
        JSONObject trip = app.server.trip(103);
        for (int i = 0; i < trip.getJSONArray("arrivals").length(); i++) {
            arrived.add(trip.getJSONArray("arrivals").getJSONObject(i).getString("stopId"));
        }
        assertEquals("[1301, 1302, 1303]", arrived.toString());
        assertEquals(39.78, trip.getJSONObject("lastPosition").getDouble("latitude"), 1e-9);
        assertEquals(-89.66, trip.getJSONObject("lastPosition").getDouble("longitude"), 1e-9);
    }

    @Test
    public void sightingsCheckInOnAPickUpRouteAndUnseenStudentsOutAtSchool() throws Exception {
        openRoute(0);
        fix(DEPOT, 0);
        startTrip();
        sight("BEACON-401", -80);         // weaker than detectionRangePickUp (-75)
        // "00-00-00" is the value while the student has no pick-up time, so the weak sighting was
        // ignored.
        assertEquals("00-00-00", db.isPickUpTime("BEACON-401"));
        sight("BEACON-401", -60);
        assertFalse("00-00-00".equals(db.isPickUpTime("BEACON-401")));
        JSONObject in = app.server.records("checkInCheckOut").get(0);
        // The fields are joined into one string to compare them at once; the check-out record
        // below differs in typeId (1202 instead of 1201) and has no stop in the comparison.
        assertEquals("401 1201 1301 1101", in.get("studentId") + " " + in.get("typeId") + " " + in.get("modeId") + " " + in.get("stopId"));
        // The counter shows one student on board of the four.
        assertEquals("1/4", ((TextView) app.view(R.id.sumAllStudent)).getText().toString());

        fix(OAK, 0);
        fix(PINE, 0);
        fix(SCHOOL, 0);
        sight("BEACON-401", -60);         // still seen at school
        pass(10);                         // serviceHitIntervalTimeForStudentOffBoardPickUp
        // A student still being seen is not checked out, even after the interval has passed.
        assertEquals("00-00-00", db.getStudent("BEACON-401").getCheckOutTime());
        lastSeen("BEACON-401", 2);        // unseen for longer than the 1 minute interval
        pass(10);
        // Once the last sighting is older than the interval, the next tick checks the student out.
        assertFalse("00-00-00".equals(db.getStudent("BEACON-401").getCheckOutTime()));
        JSONObject out = app.server.records("checkInCheckOut").get(1);
        assertEquals("401 1202 1301", out.get("studentId") + " " + out.get("typeId") + " " + out.get("modeId"));
    }

    @Test
    public void dropOffRouteChecksInAtSchoolAndOutAtTheStudentsStop() throws Exception {
        // With recordStudentDetectionFlag at 0, no detection records are sent, as the last
        // assertion checks.
        openRoute(1, "recordStudentDetectionFlag", "0");
        fix(SCHOOL, 0);
        startTrip();
        // Starting a drop-off trip at the school stores stop type 2903.
        assertEquals(2903, Helper.loadSavedPreferenceInteger("stopType", ctx));
        sight("BEACON-403", -90);         // weaker than detectionRangeDropOff (-85)
        assertEquals("00-00-00", db.isPickUpTime("BEACON-403"));
        sight("BEACON-403", -80);
        // On drop-off the check-in is tied to stop 1201, the school.
        assertEquals("403 1201 1201", sent("checkInCheckOut", "studentId").get(0) + " "
                + sent("checkInCheckOut", "typeId").get(0) + " " + sent("checkInCheckOut", "stopId").get(0));

        fix(PINE, 0);                     // Chloe's stop
        assertEquals(1202, Helper.loadSavedPreferenceInteger("stopId", ctx));
        // Being seen at the student's own stop keeps the student on board until the sighting is
        // older than the interval.
        sight("BEACON-403", -80);
        pass(10);
        assertEquals("00-00-00", db.getStudent("BEACON-403").getCheckOutTime());
        lastSeen("BEACON-403", 2);
        pass(10);
        assertEquals("[1201, 1202]", sent("checkInCheckOut", "typeId").toString());
        assertEquals(0, app.server.records("detections").size());
    }

    @Test
    public void withRecordStudentDetectionFlagEachSightingIsStoredAndSent() throws Exception {
        openRoute(0);
        fix(DEPOT, 0);
        startTrip();
        sight("BEACON-402", -80);
        // Both sightings are sent as detections, the one outside the check-in range included; the
        // second carries the current stop and the depot's fix.
        sight("BEACON-402", -60);
        List<JSONObject> detections = app.server.records("detections");
        assertEquals(2, detections.size());
        JSONObject d = detections.get(1);
        assertEquals("402 BEACON-402 " + app.server.trip(101).get("tripId") + " 1101 1101 39.78 -89.66",
                d.get("studentId") + " " + d.get("beaconName") + " " + d.get("tripId") + " " + d.get("stopId") + " "
                        + d.get("typeId") + " " + d.get("latitude") + " " + d.get("longitude"));
        // Sent detections leave no pending rows for route 101.
        assertEquals(0, db.getAllStudentWhoBeaconDetected(101).size());
    }

    @Test
    public void checkInsHeldOfflineAreSentWhenTheNetworkComesBack() throws Exception {
        openRoute(0);
        fix(DEPOT, 0);
        startTrip();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live NetworkInfo is kept so that it can be put back after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        sight("BEACON-401", -60);
        // Without a network the check-in is still saved locally, but nothing reaches the server.
        assertFalse("00-00-00".equals(db.isPickUpTime("BEACON-401")));
        assertEquals(0, app.server.records("checkInCheckOut").size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network alone is not enough; the connectivity broadcast is what makes the
        // app send what it holds.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(5);
        assertEquals("[401]", sent("checkInCheckOut", "studentId").toString());
    }

    @Test
    public void onATabletStopArrivalsAndAutoCheckInsAndOutsAreSpoken() throws Exception {
        AppDriver.asTablet();
        openRoute(0);
        // Dutch is made available before the voice-data check is answered and onInit is called
        // directly, so the engine ends up set to Dutch.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("nl", "NL"));
        app.answer(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        ((KidStop) app.current()).onInit(TextToSpeech.SUCCESS);      // the engine is ready, with Dutch
        app.settle();
        assertEquals(new Locale("nl", "NL"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        fix(DEPOT, -110);
        // Ben is not listed yet.
        assertFalse(app.screenTexts().contains("Ben T Okafor"));
        fix(DEPOT, 0);                    // auto start, then the depot
        assertEquals(1502, app.server.trip(101).getInt("tripStatusTypeId"));
        sight("BEACON-401", -60);
        fix(OAK, 0);
        TextView delay = app.view(R.id.timedelay);
        assertTrue(delay.getText().toString().matches("\\d+ min"));
        assertTrue(app.screenTexts().contains("Ben T Okafor"));   // the list is at Oak Street now
        fix(PINE, 0);
        fix(SCHOOL, 0);
        sight("BEACON-401", -60);
        lastSeen("BEACON-401", 2);
        pass(10);
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // Five texts are spoken in all; the first is the boarding, the second the Oak Street
        // arrival and the last the off-boarding.
        assertEquals(5, spoken.size());
        assertTrue(spoken.get(0).endsWith("Ruiz boarded"));
        assertTrue(spoken.get(1).startsWith("Oak Street") && spoken.get(1).endsWith(" arrived"));
        assertTrue(spoken.get(4).endsWith("Ruiz off boarded"));

        stopTrip();
        assertFalse(servicesRunning());
        // the ended service no longer listens for fixes
        for (android.location.LocationListener l : shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()) {
            assertFalse(l.getClass().getName(), l.getClass().getName().startsWith(PushLocation.class.getName()));
        }
        // After logging out, neither a fix nor a sighting may reach the server: the log size stays
        // the same.
        app.click(R.id.logout);
        assertTrue(app.current() instanceof Login);
        int sent = app.server.log().size();
        fix(DEPOT, 0);
        sight("BEACON-402", -60);
        assertEquals(sent, app.server.log().size());
    }

    /** The distance and range checks, the auto-start flag and the detection record statuses. */
    @Test
    public void rulesTheJobsRestOn() throws Exception {
        openRoute(0, "autoStartBusFlag", "0");
        fix(DEPOT, 0);
        sight("BEACON-401", -60);         // pick-up routes count sightings only once started
        assertEquals("00-00-00", db.isPickUpTime("BEACON-401"));
        fix(DEPOT, 150);                  // past autoStartBusDistance, but the flag is 0
        // The trip has not started, even past the distance.
        assertEquals(1501, app.server.trip(101).getInt("tripStatusTypeId"));
        // Two seconds of standing still bring the saved speed back down before the manual start.
        pass(2);
        startTrip();

        fix(OAK, -55);                    // stop detection range is 50 m
        assertEquals(0, db.getAllStop(101).get(1).getArrived());
        fix(OAK, -45);
        // 45 m is within the 50 m range, so the stop counts as arrived.
        assertEquals(1, db.getAllStop(101).get(1).getArrived());

        sight("BEACON-402", -75);         // the range is exclusive
        assertEquals("00-00-00", db.isPickUpTime("BEACON-402"));
        sight("BEACON-402", -74);
        assertFalse("00-00-00".equals(db.isPickUpTime("BEACON-402")));

        // a detection the server did not take stays pending and goes with the next one
        int sent = app.server.records("detections").size();
        // A base URL with a path the server does not have makes the upload fail, so the detection
        // stays pending locally.
        Constant.BASEURL = app.server.baseUrl() + "missing/";
        sight("BEACON-403", -90);
        Constant.BASEURL = app.server.baseUrl();
        assertEquals(1, db.getAllStudentWhoBeaconDetected(101).size());
        sight("BEACON-403", -90);
        // The next sighting sends the pending detection along with the new one, two records in
        // all, and clears the pending rows.
        assertEquals(sent + 2, app.server.records("detections").size());
        assertEquals(0, db.getAllStudentWhoBeaconDetected(101).size());
    }
}
