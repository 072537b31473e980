/*
 * Runs the driver app through AppDriver against app.server on phone and tablet layouts. It covers
 * login, listing and picking routes on Home, starting and stopping trips, checking students in and
 * out by long press, sending an SOS, the on-board counts and the maps. Helpers feed GPS fixes
 * through the shadow LocationManager and cut or restore the network through the shadow
 * ConnectivityManager. Results are read back from the local DatabaseHandler rows of route 101 and
 * from the records and trip status kept by the server. Most trip tests begin with openTrip and
 * confirm dialogs through yes.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Asyntask.CheckStudent;
import Model.ChildInfo;
import Model.RouteInfo;
import Model.StudentNotCheckedOut;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 and 11 to 19: Home's routes, picking a route, and the trip screens on a phone
 * (StopStudent, OnBoardMobile, MobileMap) and a tablet (KidStop, OnBoardStatus), against the
 * back-end stand-in. Route 101 is a pick-up route: depot, Oak Street (Ana, Ben), Pine Avenue
 * (Chloe, new student David), school.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * These are the GPS points the tests drive to: the depot, the first student stop, the school,
     * and ON_ROAD, halfway between the depot and the first stop, where assertBus expects the bus
     * marker.
     */
    static final double[] DEPOT = {39.78, -89.66}, OAK = {39.783, -89.656}, SCHOOL = {39.789, -89.648}, ON_ROAD = {39.7815, -89.658};
    AppDriver app;
    Context ctx;
    /**
     * network(false) saves the active network here the first time it cuts the connection, and
     * network(true) puts it back.
     */
    NetworkInfo online;

    @Before
    public void setUp() {
        app = new AppDriver();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String label(String name) {
        // Reads a label of language 1, the text the app's screens show in these tests.
        return db().getTextForLabel(1, name);
    }

    private DatabaseHandler db() {
        return Helper.getDataBaseHandlerObject(ctx);
    }

    private void login(String phone, String password) {
        app.launch();
        app.logIn(phone, password);
    }

    /** The rows of an adapter view, as its adapter makes them. */
    private List<View> rowViews(int listId) {
        AdapterView<?> list = app.view(listId);
        // Each row is built by asking the adapter for a new view with no recycled one, so rows the
        // list has not laid out are included too; a list with no adapter gives an empty list.
        List<View> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    private View row(int listId, String text) {
        for (View v : rowViews(listId)) {
            // Matches any text anywhere in the row, so a route name, a shift name or a student
            // name all find it.
            if (AppDriver.texts(v).contains(text)) {
                return v;
            }
        }
        // Fails the test instead of returning null, so a missing row names the text that was
        // looked for.
        throw new AssertionError(text + " not listed");
    }

    private List<String> rows(int listId) {
        List<String> out = new ArrayList<>();
        for (View v : rowViews(listId)) {
            // The texts of all rows are flattened into one list, which is what containsAll and
            // contains check against.
            out.addAll(AppDriver.texts(v));
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private void longPress(int listId, String text, int viewId) {
        // The long press goes to a view inside an adapter-built row, so the adapter's own listener
        // runs; settling lets the resulting dialog or toast appear before the caller checks.
        row(listId, text).findViewById(viewId).performLongClick();
        app.settle();
    }

    private void longPressCard(int listId, String text) {
        // On the student cards, this is the view whose long press asks to check a student in or
        // out.
        longPress(listId, text, R.id.kid_card_backgroud);
    }

    /** Logs in as driver 1 and picks route 101; the new-students notice is closed. */
    private void openTrip(boolean tablet) {
        if (tablet) {
            // Set before login launches the app, so that picking the route opens KidStop rather
            // than StopStudent.
            AppDriver.asTablet();
        }
        login("5550100001", "driver01");
        pick("Route 1 North");
        assertEquals(tablet ? KidStop.class : StopStudent.class, app.current().getClass());
        // Closes the new-students dialog that picking the route shows, so later clicks reach the
        // trip screen.
        app.click(R.id.helper_info_close);
    }

    private void pick(String route) {
        // A route is picked by clicking its row's header, not the row itself.
        row(R.id.route_list, route).findViewById(R.id.header).performClick();
        app.settle();
    }

    private void yes() {
        // delete_layout is the confirming button of the app's yes/no dialogs, and cancel_layout
        // declines.
        app.click(R.id.delete_layout);
    }

    private void tripButton() {
        (app.current() instanceof KidStop ? KidStop.busStatus : ((StopStudent) app.current()).busStatus).performClick();
        app.settle();
    }

    /** A fix from the device's GPS, given twice so that the bus stands still there. */
    private void at(double[] point) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled first so that the shadow delivers the simulated fixes.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(point[0]);
            fix.setLongitude(point[1]);
            // Each fix is stamped with the current wall clock and elapsed realtime, and settling
            // after each lets the app's listeners run before the next fix.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            app.settle();
        }
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved only when switching off, so network(true) restores that same info;
        // network(true) before any network(false) sets it to null.
        online = on ? online : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    private ChildInfo student(int id) {
        // Reads route 101 from the database on every call, so the result reflects the latest
        // updates; it returns null when the id is not stored.
        for (ChildInfo c : db().getAllChildInfo(101)) {
            if (c.getChildId() == id) {
                return c;
            }
        }
        return null;
    }

    private String records() {
        // The server's check-in/check-out records printed as a list: "[]" when it kept none.
        return app.server.records("checkInCheckOut").toString();
    }

    /** What the server recorded for the student: check-in 1201 or check-out 1202, or null. */
    private JSONObject record(int studentId, String typeId) throws Exception {
        for (JSONObject r : app.server.records("checkInCheckOut")) {
            // Gives the first matching record; typeId is compared as a string.
            if (r.getInt("studentId") == studentId && r.getString("typeId").equals(typeId)) {
                return r;
            }
        }
        return null;
    }

    /** The status of route 101's latest trip on the server: 1501 made, 1502 running, 1503 stopped. */
    private int status() throws Exception {
        return app.server.trip(101).getInt("tripStatusTypeId");
    }

    private void idle(int seconds) {
        // Advances the main looper's clock so tasks due within that many seconds run, then settles
        // whatever they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.settle();
    }

    // Home

    @Test
    public void homeListsCurrentRoutesTogglesToAllAndBack() {
        // Driver 1 has two current routes, and Route 7 River appears only in the list of all
        // routes.
        login("5550100001", "driver01");
        assertTrue(app.current() instanceof Home);
        assertTrue(rows(R.id.route_list).containsAll(asList("Route 1 North", "Morning", "Route 1 South")));
        assertFalse(rows(R.id.route_list).contains("Route 7 River"));
        // showmoreroute switches between current routes and all routes, and its label always names
        // the other view.
        app.click(R.id.showmoreroute);
        assertTrue(rows(R.id.route_list).contains("Route 7 River"));
        assertEquals(label("showcurrentroute"), text(R.id.showmoreroute));
        app.click(R.id.showmoreroute);
        assertFalse(rows(R.id.route_list).contains("Route 7 River"));
        assertEquals(label("showmoreroute"), text(R.id.showmoreroute));
        // two current routes: nothing is picked by itself
        idle(6);
        assertTrue(app.current() instanceof Home);
    }

    @Test
    public void homeWithoutCurrentOrAnyRouteShowsItsMessages() {
        // Driver 3 has no current route, so Home shows the nocurrentroute message and hides the
        // list.
        login("5550100003", "driver03");
        assertEquals(View.VISIBLE, app.view(R.id.nocurrentroute).getVisibility());
        assertEquals(label("current"), text(R.id.nocurrentroute));
        assertEquals(View.GONE, app.view(R.id.routelistlayout).getVisibility());
        app.click(R.id.showmoreroute);
        assertTrue(rows(R.id.route_list).contains("Route 7 River"));
        // With the stored routes deleted, switching again finds none: Home shows routenotfound and
        // hides the toggle.
        db().deleteRouteCombination();
        app.click(R.id.showmoreroute);
        assertEquals(View.VISIBLE, app.view(R.id.routenotfound).getVisibility());
        assertTrue(app.screenTexts().contains("Currently there is no route."));
        assertEquals(View.GONE, app.view(R.id.showmoreroute).getVisibility());
    }

    @Test
    public void autoSelectionOpensTheLoneCurrentRouteAfterItsTime() {
        // Driver 2 has a single current route, which Home opens by itself after a delay.
        login("5550100002", "driver02");
        assertTrue(app.current() instanceof Home);
        assertTrue(app.screenTexts().contains("Route 1 North"));
        assertFalse(app.screenTexts().contains("Route 7 River"));
        // the list binds its lone row again: still one selection
        rowViews(R.id.route_list);
        // Five seconds of looper time are enough for the auto-selection to open the trip.
        idle(5);
        assertTrue(app.current() instanceof StopStudent);
        assertEquals(101, Constant.ROUTE_ID);
        // Splitting the log on the method name gives one more piece than there are occurrences:
        // two pieces mean exactly one trip-details request, even though the row was bound twice.
        assertEquals(1, app.server.log().toString().split("GetTripDetails").length - 1);
    }

    /** Home.showCurrentRoute: within startTimeDifference / endTimeDifference minutes (30) of the
     * shift's start or end, or inside the shift, on the same day. */
    @Test
    public void currentRoutesFollowTheShiftWindow() {
        login("5550100003", "driver03");
        String[][] shifts = {{"12:20:00", "13:00:00"}, {"12:31:00", "14:00:00"}, {"10:00:00", "11:45:00"},
                {"09:00:00", "11:29:00"}, {"08:00:00", "16:00:00"}, {"22:00:00", "02:00:00"}};
        for (int i = 0; i < shifts.length; i++) {
            // Adds six routes with ids 901 to 906, named R0 to R5, one for each shift.
            db().addRouteInfo(new RouteInfo(21, "School", 901 + i, "R" + i, 31, "S", "1101", shifts[i][0], shifts[i][1]));
        }
        // At hour 12 with 30 minutes on each side: R0 starts at 12:20 (shown), R1 at 12:31 (not),
        // R2 ends at 11:45 (shown), R3 at 11:29 (not), R4 spans noon (shown), and R5 runs past
        // midnight (not shown).
        AppDriver.localTime(12);
        // Switching twice rebuilds the current-route list under the new clock.
        app.click(R.id.showmoreroute);
        app.click(R.id.showmoreroute);
        List<String> shown = rows(R.id.route_list);
        assertEquals(asList(true, false, true, false, true, false),
                asList(shown.contains("R0"), shown.contains("R1"), shown.contains("R2"),
                        shown.contains("R3"), shown.contains("R4"), shown.contains("R5")));
    }

    // picking a route (and the new students of the route)

    @Test
    public void pickingARouteLoadsTheTripAndOpensStopStudentWithNewStudents() throws Exception {
        // Ana is new on the route too
        app.server.data().getJSONArray("routes").getJSONObject(0).getJSONArray("students").getJSONObject(0).put("newStudent", 1);
        login("5550100001", "driver01");
        pick("Route 1 North");
        assertTrue(app.current() instanceof StopStudent);
        // Picking the route loads the trip in its made state, 1501; it does not start it.
        assertEquals(1501, status());
        // Route 101 is stored with four students, four stops and eight path points.
        assertEquals(4, db().getAllChildInfo(101).size());
        assertEquals(4, db().getAllStop(101).size());
        assertEquals(8, db().getAllRouteLatLang(101).size());
        assertTrue(app.screenTexts().containsAll(asList("Bus Depot", "Oak Street & 5th", "0/2", "Maple Grove Elementary", "0/4")));
        // The dialog lists each new student under their stop, in stop order, with the stops that
        // have none left out.
        assertEquals(asList(label("newStudents"), "Oak Street & 5th", "    Ana  Ruiz", "Pine Avenue", "    David  Kim", label("back")), app.dialogTexts());
        app.click(R.id.helper_info_close);
        ((ExpandableListView) app.view(R.id.stopStudentList)).expandGroup(1);
        app.settle();
        assertTrue(rows(R.id.stopStudentList).containsAll(asList("Ana  Ruiz", "Ben T Okafor")));
    }

    @Test
    public void aStudentRecordThatCannotBeReadLeavesTheOthersAndTheTripOpens() throws Exception {
        app.server.data().getJSONArray("students").getJSONObject(1).put("schoolId", "unknown");   // Ben
        login("5550100001", "driver01");
        pick("Route 1 North");
        assertTrue(app.current() instanceof StopStudent);
        // Only the record with the unreadable schoolId is dropped; the other three students are
        // stored and the trip still opens.
        assertEquals(3, db().getAllChildInfo(101).size());
        assertNull(student(402));
    }

    @Test
    public void aRunningTripAsksToResumeYesOpensItNoStopsIt() throws Exception {
        openTrip(false);
        tripButton();
        yes();
        assertEquals(1502, status());
        // The first pass answers yes and reaches StopStudent; the second answers no, which stops
        // the trip (1503), returns to Home, clears isBuStarted and removes the route's students.
        for (boolean resume : new boolean[]{true, false}) {
            // Each pass closes the current screen and launches again, so picking the route meets a
            // trip still running on the server.
            app.current().finish();
            app.settle();
            app.launch();
            pick("Route 1 North");
            assertTrue(app.dialogTexts().contains("A trip for Route 1 North, Morning is already running. Do you want to continue it?"));
            app.click(resume ? R.id.delete_layout : R.id.cancel_layout);
            assertEquals(resume, app.current() instanceof StopStudent);
        }
        assertTrue(app.current() instanceof Home);
        assertEquals(1503, status());
        assertEquals("NO", Helper.loadSavedPreferenceString("isBuStarted", ctx));
        assertEquals(0, db().getAllChildInfo(101).size());
    }

    // starting and stopping the trip

    @Test
    public void startAndStopOnStopStudentSendThePendingCheckIns() throws Exception {
        openTrip(false);
        StopStudent screen = (StopStudent) app.current();
        tripButton();
        assertTrue(app.dialogTexts().contains("Start the trip for Maple Grove Elementary, Route 1 North, Morning?"));
        app.click(R.id.cancel_layout);
        // Cancelling the start dialog leaves the trip in its made state.
        assertEquals(1501, status());
        tripButton();
        yes();
        assertEquals(1502, status());
        assertEquals(View.GONE, screen.home.getVisibility());
        // the trip screen's and the location service's broadcasts are the app's own
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) ctx).getRegisteredReceivers()) {
            String action = receiver.intentFilter.getAction(0);
            // Receivers for system actions (those starting with android.) may be exported; the
            // app's own receivers must carry RECEIVER_NOT_EXPORTED, so the masked flags equal
            // either 0 or that flag.
            assertEquals(action, action.startsWith("android.") ? 0 : Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
        }
        // boarding and leaving while offline: both stay pending
        at(OAK);
        network(false);
        ((ExpandableListView) app.view(R.id.stopStudentList)).expandGroup(1);
        longPressCard(R.id.stopStudentList, "Ana  Ruiz");
        yes();
        // The check-out away from the school asks a second time, hence the two confirmations that
        // follow.
        longPressCard(R.id.stopStudentList, "Ana  Ruiz");
        yes();
        yes();
        // While offline, nothing reaches the server.
        assertEquals("[]", records());
        network(true);
        tripButton();
        assertTrue(app.dialogTexts().contains("Stop the trip for Maple Grove Elementary, Route 1 North, Morning?"));
        yes();
        // Stopping with the network back sends both pending moves, each recorded at stop 1102, the
        // stop of the fix at OAK.
        assertEquals(1102, record(401, "1201").getInt("stopId"));
        assertEquals(1102, record(401, "1202").getInt("stopId"));
        assertEquals(1503, status());
        assertTrue(app.current() instanceof Home);
    }

    @Test
    public void stoppingOnKidStopWithStudentsOnBoardChecksThemOutFirst() throws Exception {
        openTrip(true);
        at(DEPOT);
        // Before the start the button offers to start the trip, and afterwards it offers to stop.
        assertEquals(label("starttrip"), KidStop.busStatus.getText().toString());
        tripButton();
        yes();
        assertEquals(1502, status());
        assertEquals(label("stoptrip"), KidStop.busStatus.getText().toString());
        at(OAK);
        longPressCard(R.id.student_grid, "Ana  Ruiz");
        yes();
        at(SCHOOL);
        // Arriving at SCHOOL saves stopType in preferences before the stop is asked for.
        assertEquals(2903, Helper.loadSavedPreferenceInteger("stopType", ctx));
        tripButton();
        // With a student still on board, stopping first asks to check them out; yes records that
        // check-out at 1104, the stop where the bus stands, and then stops the trip.
        assertTrue(app.dialogTexts().contains("1 student(s) still on board. Check them out and stop the trip?"));
        yes();
        assertEquals(1102, record(401, "1201").getInt("stopId"));
        assertEquals(1104, record(401, "1202").getInt("stopId"));
        assertEquals(1503, status());
        assertTrue(app.current() instanceof Home);
    }

    // check-in and check-out by hand (and the guardians)

    @Test
    public void kidStopChecksAStudentInAndOutByHandAndShowsGuardians() throws Exception {
        openTrip(true);
        tripButton();
        yes();
        at(OAK);
        longPressCard(R.id.student_grid, "Ana  Ruiz");
        assertTrue(app.dialogTexts().contains("Is Ana  Ruiz boarding the bus?"));
        yes();
        assertEquals(1102, record(401, "1201").getInt("stopId"));
        // The tablet's counter shows how many students are checked in.
        assertEquals("1", KidStop.detectedStudentOutOfTotal.getText().toString());
        // at a stop that is not the school a check-out asks again
        longPressCard(R.id.student_grid, "Ana  Ruiz");
        assertTrue(app.dialogTexts().contains("Is Ana  Ruiz getting off the bus?"));
        yes();
        // Away from the student's own drop-off point, the check-out needs this second
        // confirmation.
        assertTrue(app.dialogTexts().contains("Ana  Ruiz belongs to Oak Street & 5th. Check out here anyway?"));
        yes();
        assertEquals(1302, record(401, "1202").getInt("modeId"));
        longPressCard(R.id.student_grid, "Ana  Ruiz");
        // A student who is already checked out is not checked out again; a toast says so instead.
        assertEquals(label("already_off_boarded"), ShadowToast.getTextOfLatestToast());
        row(R.id.student_grid, "Ben T Okafor").findViewById(R.id.onlymanualcheckout).performClick();
        // Each click on onlymanualcheckout flips the stored manual flag between 1 and 0.
        assertEquals(1, student(402).getManual());
        row(R.id.student_grid, "Ben T Okafor").findViewById(R.id.onlymanualcheckout).performClick();
        assertEquals(0, student(402).getManual());
        // A long press on the photo, instead of the card, shows the student's guardians with their
        // phone numbers and emails.
        longPress(R.id.student_grid, "Ben T Okafor", R.id.kid_image);
        assertEquals(asList("Ben Okafor", "Grace Okafor\n5550200402\ngrace.okafor@example.com",
                "Samuel Okafor\n5550210402\nsamuel.okafor@example.com", label("back")), app.dialogTexts());
    }

    @Test
    public void stopStudentChecksInOnlyWhenStartedAndWithAFix() throws Exception {
        openTrip(false);
        ((ExpandableListView) app.view(R.id.stopStudentList)).expandGroup(1);
        longPressCard(R.id.stopStudentList, "Ben T Okafor");
        // Before the start, a long press only toasts startTripFirst and opens no dialog.
        assertEquals(label("startTripFirst"), ShadowToast.getTextOfLatestToast());
        assertNull(app.dialog());
        tripButton();
        yes();
        longPressCard(R.id.stopStudentList, "Ben T Okafor");
        yes();
        // Started but with no GPS fix yet, confirming the check-in only toasts the location label.
        assertEquals(label("location"), ShadowToast.getTextOfLatestToast());
        at(OAK);
        longPressCard(R.id.stopStudentList, "Ben T Okafor");
        assertTrue(app.dialogTexts().contains("Is Ben T Okafor boarding the bus?"));
        yes();
        // The boarded stop, 1102, comes from the fix at OAK and is stored both locally and in the
        // server's record.
        assertEquals(1102, student(402).getBoardedStopId());
        assertEquals(1102, record(402, "1201").getInt("stopId"));
        // Shows checked-in students over all four of route 101.
        assertEquals("1/4", text(R.id.sumAllStudent));
        row(R.id.stopStudentList, "Ben T Okafor").findViewById(R.id.onlymanualcheckout).performClick();
        assertEquals(1, student(402).getManual());
        longPressCard(R.id.stopStudentList, "Ben T Okafor");
        yes();
        assertTrue(app.dialogTexts().contains("Ben T Okafor belongs to Oak Street & 5th. Check out here anyway?"));
        app.click(R.id.cancel_layout);
        // Cancelling the second question leaves the student on board: the server has no check-out
        // record, and the stored time stays at the not-checked-out value.
        assertNull(record(402, "1202"));
        assertEquals(Constant.studentNotCheckedOut, student(402).getCheckOutTime());
    }

    // SOS

    @Test
    public void sosIsRefusedBeforeTheStartThenSentFromItsTemplates() throws Exception {
        openTrip(false);
        // An SOS is refused until the trip is started.
        app.click(R.id.sosMobileButton);
        assertEquals(label("startTripFirst"), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof StopStudent);
        tripButton();
        yes();
        JSONArray templates = app.server.data().getJSONArray("sosTemplates");
        // With no templates there is nothing to select, so sending only toasts selectMsgFromList.
        app.server.data().put("sosTemplates", new JSONArray());
        app.click(R.id.sosMobileButton);
        assertTrue(app.current() instanceof SosView);
        app.click(R.id.send_sos);
        assertEquals(label("selectMsgFromList"), ShadowToast.getTextOfLatestToast());
        app.click(R.id.back);
        // The templates are fetched again when SOS reopens, so restoring them before the click
        // fills the spinner.
        app.server.data().put("sosTemplates", templates);
        app.click(R.id.sosMobileButton);
        Spinner spinner = app.view(R.id.sos_spinner);
        assertEquals(4, spinner.getCount());
        spinner.setSelection(1);
        app.click(R.id.send_sos);
        assertTrue(app.dialogTexts().contains(label("sureSendSos")));
        yes();
        assertEquals(label("sosSuccessfullySent"), ShadowToast.getTextOfLatestToast());
        JSONObject sos = app.server.records("sos").get(0);
        // The sent SOS carries the selected template's id and the id of the running trip.
        assertEquals(602, sos.getInt("notificationTemplateId"));
        assertEquals(app.server.trip(101).getInt("tripId"), sos.getInt("tripId"));
    }

    // on-board screens

    @Test
    public void onBoardStatusListsStopsWithCountsAndChecksStudentsInAndOut() throws Exception {
        openTrip(true);
        at(DEPOT);
        tripButton();
        yes();
        at(OAK);
        // Fixes at OAK and then SCHOOL leave the bus at the school, where a check-out asks no
        // second question.
        at(SCHOOL);
        app.click(R.id.onboard);
        assertTrue(app.current() instanceof OnBoardStatus);
        // The tablet screen's counts carry a leading space, unlike those on OnBoardMobile.
        assertEquals(" 4", text(R.id.totalstudent));
        assertTrue(rows(R.id.stoplistonboarded).containsAll(asList("Oak Street & 5th", "0/2", "Maple Grove Elementary", "4")));
        // Tapping a stop's row lists only that stop's students.
        row(R.id.stoplistonboarded, "Pine Avenue").findViewById(R.id.row).performClick();
        assertTrue(rows(R.id.studentlistonboarded).containsAll(asList("Chloe  Nguyen", "David  Kim")));
        assertFalse(rows(R.id.studentlistonboarded).contains("Ana  Ruiz"));
        longPressCard(R.id.studentlistonboarded, "Chloe  Nguyen");
        yes();
        assertEquals("1", text(R.id.checked_student));
        assertEquals(" 3", text(R.id.unchecked_student));
        // at the school a check-out asks nothing more
        longPressCard(R.id.studentlistonboarded, "Chloe  Nguyen");
        assertTrue(app.dialogTexts().contains("Is Chloe  Nguyen getting off the bus?"));
        yes();
        assertNull(app.dialog());
        assertEquals("1", text(R.id.checked_student_out));
        assertEquals(1104, record(403, "1202").getInt("stopId"));
        app.click(R.id.back);
        assertTrue(app.current() instanceof KidStop);
        // Going back closes OnBoardStatus and leaves KidStop as the only entry in
        // Constant.opendActivity.
        assertEquals(asList(app.current()), Constant.opendActivity);
    }

    @Test
    public void onBoardMobileCountsAndChecksStudentsInAndOut() throws Exception {
        openTrip(false);
        tripButton();
        yes();
        at(OAK);
        app.click(R.id.onBoardMobileButton);
        assertTrue(app.current() instanceof OnBoardMobile);
        // The total counts all four of the route's students.
        assertEquals("4", text(R.id.totalstudent));
        longPressCard(R.id.onboardmobilestatus, "Ana  Ruiz");
        yes();
        assertEquals("1", text(R.id.checked_student));
        assertEquals("3", text(R.id.unchecked_student));
        assertEquals(1102, record(401, "1201").getInt("stopId"));
        longPressCard(R.id.onboardmobilestatus, "Ana  Ruiz");
        yes();
        assertTrue(app.dialogTexts().contains("Ana  Ruiz belongs to Oak Street & 5th. Check out here anyway?"));
        yes();
        assertEquals("1", text(R.id.checked_student_out));
        assertEquals(1302, record(401, "1202").getInt("modeId"));
        longPressCard(R.id.onboardmobilestatus, "Ana  Ruiz");
        assertEquals(label("already_off_boarded"), ShadowToast.getTextOfLatestToast());
        // the screen is left for a moment and comes back, then back leads to the trip screen
        app.activities.get(app.activities.size() - 1).pause().resume();
        app.current().onBackPressed();
        app.settle();
        // Going back from OnBoardMobile leaves only the trip screen registered in
        // Constant.opendActivity.
        assertEquals(asList(app.current()), Constant.opendActivity);
    }

    // maps

    @Test
    public void kidStopTogglesToTheMapOfTheRouteAndBack() {
        openTrip(true);
        // The button shows the map, and its label switches to the students label for going back.
        app.click(R.id.show_map_button);
        assertEquals(View.VISIBLE, app.view(R.id.map_view_layout).getVisibility());
        assertEquals(label("students"), text(R.id.show_map_button));
        // The route's map is already drawn before the trip starts.
        assertMapOfRoute101(KidStop.googleMap);
        tripButton();
        yes();
        // A fix on the road after the start adds the bus marker.
        at(ON_ROAD);
        assertBus(KidStop.googleMap);
        app.click(R.id.show_map_button);
        assertEquals(View.VISIBLE, app.view(R.id.student_list_layout).getVisibility());
        // Switching back to the list saves "list" as the view in preferences.
        assertEquals("list", Helper.loadSavedPreferenceString("view", ctx));
    }

    @Test
    public void mobileMapDrawsTheRouteTheStopsAndTheBus() {
        openTrip(false);
        tripButton();
        yes();
        app.click(R.id.mapMobileButton);
        assertTrue(app.current() instanceof MobileMap);
        assertMapOfRoute101(MobileMap.googleMap);
        at(ON_ROAD);
        assertBus(MobileMap.googleMap);
        // left again within three seconds of coming back: not marked as shown
        app.activities.get(app.activities.size() - 1).pause().resume().pause();
        idle(4);
        // After four seconds of looper time the screen still does not count as running, and the
        // saved view stays "list".
        assertFalse(MobileMap.isMobileMapIsRunning);
        assertEquals("list", Helper.loadSavedPreferenceString("view", ctx));
    }

    /** A fifth marker for the bus, moved to the last fix. */
    private void assertBus(GoogleMap map) {
        // The four stop markers come first, so the bus is the marker at index 4; its position is
        // compared to within 1e-4 degrees.
        assertEquals(5, map.getMarkers().size());
        assertEquals(ON_ROAD[0], map.getMarkers().get(4).getPosition().latitude, 1e-4);
        assertEquals(ON_ROAD[1], map.getMarkers().get(4).getPosition().longitude, 1e-4);
        assertTrue(map.getMarkers().get(4).isVisible());
    }

    private void assertMapOfRoute101(GoogleMap map) {
        // One polyline through the eight stored path points starting at the depot's latitude, one
        // marker per stop titled in stop order, and the camera centred on the depot latitude.
        assertEquals(1, map.getPolylines().size());
        assertEquals(8, map.getPolylines().get(0).getPoints().size());
        assertEquals(39.78, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        assertEquals(asList("Bus Depot", "Oak Street & 5th", "Pine Avenue", "Maple Grove Elementary"), titles);
        assertEquals(39.78, map.getCameraPosition().target.latitude, 1e-9);
    }

    // the status moves the trip rests on: DatabaseHandler's check-in and check-out, CheckStudent's sending

    @Test
    public void checkInAndOutMoveTheStatusesAndOnlyAnAnsweredUploadMarksThemSent() throws Exception {
        openTrip(false);
        DatabaseHandler db = db();
        // a student of another stored route, with both moves pending
        ChildInfo other = student(403);
        other.setRouteId(102);
        other.setSentStatusPickUp(1);
        other.setSentStatusDropOff(1);
        // A second row for student 403 under route 102, with both moves pending (1), so the
        // route-101 queries below can be seen to leave it out.
        db.addChildFromServer(asList(other));
        // The check-in takes its boarded stop from the saved stopId, here 1102.
        Helper.savePreferenceInteger("stopId", 1102, ctx);
        db.upDatePickUpTimeByStudentId(401, "BEACON-401", "2024-01-15 07:10:00", 1302, "39.1", "-89.1", Constant.checkIn);
        ChildInfo ana = student(401);
        // Sent status runs 1 while a move waits to be sent, 2 once the server has answered it, and
        // 3 while a send got no answer.
        assertEquals(asList("2024-01-15 07:10:00", 1, 1102, Constant.checkInStatusPickUp),
                asList(ana.getCheckInTime(), ana.getSentStatusPickUp(), ana.getBoardedStopId(), ana.getGroupStatus()));
        // The one checked-in student appears both among those detected and among those to drop
        // off.
        assertEquals(asList(1, 1), asList(db.getDetectedStudent(101).size(), db.getDetectedStudentDropOff(101).size()));
        assertEquals(asList(1, 0, 1), asList(db.checkInCount(101), db.checkOutCount(101), db.getAllStudentWhichAreNotCheckOut(101).size()));
        // the server refuses (unknown trip): pending again; it takes them: sent
        String tripId = Helper.loadSavedPreferenceString("tripId", ctx);
        // The server does not know trip id 1, so it refuses the upload: the status returns to 1
        // and nothing is recorded.
        Helper.savePreferenceString("tripId", "1", ctx);
        new CheckStudent(ctx).execute();
        app.settle();
        assertEquals(1, student(401).getSentStatusPickUp());
        assertEquals("[]", records());
        // With the real trip id restored, the upload is taken: status 2, and a record that keeps
        // the check-in time.
        Helper.savePreferenceString("tripId", tripId, ctx);
        new CheckStudent(ctx).execute();
        app.settle();
        assertEquals(2, student(401).getSentStatusPickUp());
        assertEquals("2024-01-15 07:10:00", record(401, "1201").getString("datetime"));
        // The check-out also takes its stop from stopId, now 1104.
        Helper.savePreferenceInteger("stopId", 1104, ctx);
        db.upDateDropOffTimeManualByStudentId(401, "BEACON-401", "2024-01-15 07:35:00", 1302, "39.2", "-89.2", Constant.checkOut);
        ana = student(401);
        assertEquals(asList("2024-01-15 07:35:00", 1, 1104, Constant.checkOutStatusPickUp),
                asList(ana.getCheckOutTime(), ana.getSentStatusDropOff(), ana.getOffBoardedStopId(), ana.getGroupStatus()));
        // After the check-out: one in, one out, and none still on board.
        assertEquals(asList(1, 1, 0), asList(db.checkInCount(101), db.checkOutCount(101), db.getAllStudentWhichAreNotCheckOut(101).size()));
        // no answer at all: the check-out stays marked as being sent
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        Constant.BASEURL = "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort() + "/";
        new CheckStudent(ctx).execute();
        app.settle();
        // The pick-up stays sent (2) while the drop-off is left at 3, which
        // getDetectedStudentInCrashOrKilled returns; the server still holds only the first record.
        assertEquals(asList(2, 3), asList(student(401).getSentStatusPickUp(), student(401).getSentStatusDropOff()));
        assertEquals(1, db.getDetectedStudentInCrashOrKilled(101).size());
        assertEquals(1, app.server.records("checkInCheckOut").size());
        // those still on board are checked out together, the mode taken from their detection time
        db.upDatePickUpTimeByStudentId(402, "BEACON-402", "2024-01-15 07:11:00", 1302, "39.1", "-89.1", Constant.checkIn);
        // Student 402 is checked in first so that it is the one left on board, and its check-out
        // stop comes from stopId 1104.
        db.upDateDropOffTimeForManyKid(db.getAllStudentWhichAreNotCheckOut(101), "2024-01-15 07:36:00", Constant.manualCheckin, "39.2", "-89.2", Constant.checkOut);
        assertEquals(asList("2024-01-15 07:36:00", 1302, 1104), asList(student(402).getCheckOutTime(), student(402).getCheckoutMode(), student(402).getOffBoardedStopId()));
        // the school's check-out of those not checked out, by student id
        db.upDateDropOffTimeForManyKidSchoolWise(asList(new StudentNotCheckedOut(403, "0")), "2024-01-15 07:37:00", 1302, "39.2", "-89.2", Constant.checkOut);
        assertEquals("2024-01-15 07:37:00", student(403).getCheckOutTime());
        // Gives 4 for route 101's four stops, and 3 once stop 1101 is marked arrived.
        assertEquals(4, db.isAllStopArrived(101));
        db.upDateArrivedStop(1101);
        assertEquals(3, db.isAllStopArrived(101));
    }
}
