/*
 * A plain stand-in for the app's back-end server, written for this project; it is not the real
 * service. It answers, over HTTP on 127.0.0.1, the 17 endpoints the app calls:
 * GetDriverAppConfiguration, GetAppResources, Login, VerifyDriver, Logout, SendPin,
 * ChangePasswordWithPin, SendResetPwdEmailLink, GetTripDetails, StartTrip, StopTrip,
 * CheckInCheckOutStudents, GetSOSTemplate, SendSOS, PushBusLocation, UpdateLocationTime and
 * RecordStudentDetection. Requests are form posts to baseUrl() + name (GET with a query string
 * works too); every call except the configuration, the language tables, Login and the three
 * password-reset calls needs "Authorization: Bearer <token>" from Login and answers 401 without
 * it. Replies are JSON {"errorCode": "0" or "1", "msg": ..., "data": [...]}. Everything comes from
 * the data file (stubs/backend-data.json) and the state kept in memory; the file is never
 * rewritten. Pins and reset links that a real back-end would text or mail go to the log.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final String DATA_FILE = "stubs/backend-data.json";
    static final List<String> OPEN = Arrays.asList("GetDriverAppConfiguration", "GetAppResources", "Login",
            "SendPin", "ChangePasswordWithPin", "SendResetPwdEmailLink");
    static final List<String> WITH_TOKEN = Arrays.asList("VerifyDriver", "Logout", "GetTripDetails", "StartTrip",
            "StopTrip", "CheckInCheckOutStudents", "GetSOSTemplate", "SendSOS", "PushBusLocation",
            "UpdateLocationTime", "RecordStudentDetection");
    static final int TRIP_NEW = 1501, TRIP_RUNNING = 1502, TRIP_STOPPED = 1503;

    private final JSONObject data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<String> log = new ArrayList<>();
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();   // token -> driver
    private final Map<String, JSONObject> resets = new HashMap<>();     // reset token -> {cd, pin, driver}
    private final List<JSONObject> trips = new ArrayList<>();
    private final Random random = new Random();
    private int nextTripId = 7001;

    /** A failed call: the HTTP status (200 for an errorCode 1 reply) and the message. */
    static class Fail extends Exception {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Starts on the given port (0: any free one) with stubs/backend-data.json of the working directory. */
    public static BackendServer start(int port) {
        return start(port, DATA_FILE);
    }

    public static BackendServer start(int port, String dataPath) {
        try {
            return new BackendServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend: cannot start with " + dataPath, e);
        }
    }

    private BackendServer(int port, JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        log("started at " + baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    /** The lines written to the log so far. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** What the app sent, one object per entry: "checkInCheckOut", "locations", "detections",
     *  "sos", "locationTime", "messages" (texts and mails). */
    public synchronized List<JSONObject> records(String kind) {
        List<JSONObject> list = records.get(kind);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** A copy of the latest trip of the route, or null: tripId, routeId, schoolShiftId, driverId,
     *  tripStatusTypeId, startedAt, stoppedAt, arrivals, lastPosition. */
    public synchronized JSONObject trip(int routeId) {
        try {
            for (int i = trips.size() - 1; i >= 0; i--) {
                if (trips.get(i).getInt("routeId") == routeId) {
                    return new JSONObject(trips.get(i).toString());
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live data (configuration, drivers, routes...), for a test to change before a call. */
    public JSONObject data() {
        return data;
    }

    /** Ends every session, as a server-side expiry would. */
    public synchronized void expireSessions() {
        sessions.clear();
        log("all sessions expired");
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("backend: " + line);
    }

    private synchronized void record(String kind, JSONObject entry) {
        List<JSONObject> list = records.get(kind);
        if (list == null) {
            records.put(kind, list = new ArrayList<>());
        }
        list.add(entry);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        JSONObject reply;
        try {
            try {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                synchronized (this) {
                    reply = call(name, p, ex.getRequestHeaders().getFirst("Authorization"));
                }
            } catch (Fail f) {
                throw f;
            } catch (JSONException | RuntimeException e) {
                throw new Fail(400, "Bad request: " + e.getMessage());
            }
        } catch (Fail f) {
            status = f.status;
            reply = new JSONObject();
            try {
                reply.put("errorCode", "1").put("msg", f.getMessage()).put("data", new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        log(ex.getRequestMethod() + " " + name + " -> " + status + " " + reply.optString("msg"));
        // Characters outside ASCII go as JSON unicode escapes, so the reply reads the same in any charset.
        StringBuilder text = new StringBuilder();
        for (char c : reply.toString().toCharArray()) {
            text.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private JSONObject call(String name, Map<String, String> p, String auth) throws JSONException, Fail {
        if (!OPEN.contains(name) && !WITH_TOKEN.contains(name)) {
            throw new Fail(404, "No service named " + name + ".");
        }
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        JSONObject driver = sessions.get(token);
        if (WITH_TOKEN.contains(name) && driver == null) {
            throw new Fail(401, "Session expired. Please log in again.");
        }
        switch (name) {
            case "GetDriverAppConfiguration":
                return configuration();
            case "GetAppResources":
                return resources(p);
            case "Login":
                return login(p);
            case "SendPin":
                return sendPin(p);
            case "ChangePasswordWithPin":
                return changePassword(p);
            case "SendResetPwdEmailLink":
                return sendResetLink(p);
            case "VerifyDriver":
                return verify(driver, p);
            case "Logout":
                sessions.remove(token);
                log("driver " + driver.get("driverId") + " logged out");
                return ok("Logged out.");
            case "GetTripDetails":
                return tripDetails(driver, p);
            case "StartTrip":
                return startTrip(p);
            case "StopTrip":
                return stopTrip(p);
            case "GetSOSTemplate":
                return sosTemplates(p);
            case "SendSOS":
                return sendSos(driver, p);
            case "UpdateLocationTime":
                record("locationTime", new JSONObject().put("routeId", p.get("routeId")).put("time", p.get("time"))
                        .put("driverId", driver.get("driverId")));
                return ok("Time updated.");
            default:
                return uploads(name, p);
        }
    }

    private static JSONObject ok(String msg, JSONObject... data) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject o : data) {
            array.put(o);
        }
        return new JSONObject().put("errorCode", "0").put("msg", msg).put("data", array);
    }

    /** The element of the array whose key has the given value, compared as text, or null. */
    private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.getJSONObject(i).opt(key)).equals(String.valueOf(value))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject list(String name, String key, Object value) throws JSONException {
        return find(data.getJSONArray(name), key, value);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private JSONObject configuration() throws JSONException {
        JSONObject conf = data.getJSONObject("configuration"), out = new JSONObject();
        for (Iterator<String> keys = conf.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, conf.getString(key).replace("{baseUrl}", baseUrl()));
        }
        return ok("Configuration.", out);
    }

    /** Languages and labels, only when they changed after languageCacheDate ("yyyy-MM-dd HH:mm:ss"). */
    private JSONObject resources(Map<String, String> p) throws JSONException {
        JSONArray languages = new JSONArray(), labels = new JSONArray();
        String since = p.containsKey("languageCacheDate") ? p.get("languageCacheDate") : "";
        if (since.compareTo(data.getString("resourcesUpdated")) < 0) {
            JSONArray all = data.getJSONArray("languages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject language = all.getJSONObject(i), values = language.getJSONObject("labels");
                languages.put(new JSONObject().put("languageId", String.valueOf(language.get("languageId")))
                        .put("languageName", language.getString("languageName"))
                        .put("languageShortCode", language.getString("languageShortCode")));
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String label = keys.next();
                    labels.put(new JSONObject().put("id", String.valueOf(labels.length() + 1))
                            .put("languageId", String.valueOf(language.get("languageId")))
                            .put("labelName", label).put("labelValue", values.getString(label)));
                }
            }
        }
        return ok("Resources.", new JSONObject().put("appLanguage", languages).put("appResource", labels));
    }

    private JSONObject login(Map<String, String> p) throws JSONException, Fail {
        JSONObject driver = list("drivers", "phone", p.get("userName"));
        if (driver == null || !driver.getString("password").equals(p.get("password"))) {
            throw new Fail(400, "Invalid user name or password.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, driver);
        log("driver " + driver.get("driverId") + " logged in");
        return ok("Login successful.", new JSONObject().put("token", token).put("userData",
                new JSONObject().put("userId", String.valueOf(driver.get("userId"))).put("userName", driver.getString("phone"))));
    }

    private JSONObject verify(JSONObject driver, Map<String, String> p) throws JSONException {
        driver.put("deviceToken", p.get("deviceToken"));
        JSONArray rows = new JSONArray(), routeIds = driver.getJSONArray("routeIds");
        for (int i = 0; i < routeIds.length(); i++) {
            JSONObject route = list("routes", "routeId", routeIds.get(i));
            JSONObject shift = list("shifts", "schoolShiftId", route.get("schoolShiftId"));
            JSONObject school = list("schools", "schoolId", shift.get("schoolId"));
            rows.put(new JSONObject().put("schoolId", String.valueOf(school.get("schoolId")))
                    .put("schoolName", school.getString("schoolName"))
                    .put("routeId", String.valueOf(route.get("routeId"))).put("routeName", route.getString("routeName"))
                    .put("schoolShiftId", String.valueOf(shift.get("schoolShiftId"))).put("shiftName", shift.getString("shiftName"))
                    .put("typeId", String.valueOf(route.get("typeId")))
                    .put("shiftStartTime", shift.getString("shiftStartTime")).put("shiftEndTime", shift.getString("shiftEndTime")));
        }
        JSONObject detail = new JSONObject().put("firstName", driver.getString("firstName"))
                .put("lastName", driver.getString("lastName")).put("driverId", String.valueOf(driver.get("driverId")));
        return ok("Driver verified.", new JSONObject().put("driverDetail", detail).put("schoolsRoutesShifts", rows));
    }

    private JSONObject sendPin(Map<String, String> p) throws JSONException, Fail {
        JSONObject driver = list("drivers", "phone", p.get("phoneNumber"));
        if (driver == null) {
            throw new Fail(400, "This mobile number is not registered.");
        }
        String token = UUID.randomUUID().toString().replace("-", ""), cd = code(6), pin = code(4);
        resets.put(token, new JSONObject().put("cd", cd).put("pin", pin).put("driver", driver));
        record("messages", new JSONObject().put("sms", driver.getString("phone")).put("pin", pin));
        log("SMS to " + driver.getString("phone") + ": your PIN to reset the password is " + pin);
        return ok("A PIN has been sent to your mobile number.", new JSONObject().put("token", token).put("cd", cd));
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException, Fail {
        JSONObject reset = resets.get(p.get("token"));
        if (reset == null || !reset.getString("cd").equals(p.get("cd"))) {
            throw new Fail(400, "This reset request is not valid. Please ask for a new PIN.");
        }
        if (!reset.getString("pin").equals(p.get("pin"))) {
            throw new Fail(400, "The PIN is not correct.");
        }
        resets.remove(p.get("token"));
        reset.getJSONObject("driver").put("password", p.get("password"));
        log("password changed for driver " + reset.getJSONObject("driver").get("driverId"));
        return ok("Password changed.");
    }

    private JSONObject sendResetLink(Map<String, String> p) throws JSONException, Fail {
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject driver = drivers.getJSONObject(i);
            if (driver.getString("email").equalsIgnoreCase(String.valueOf(p.get("email")))) {
                String link = data.getJSONObject("configuration").getString("forgotPasswordPageUrl").replace("{baseUrl}", baseUrl())
                        + "?token=" + UUID.randomUUID().toString().replace("-", "");
                record("messages", new JSONObject().put("email", driver.getString("email")).put("link", link));
                log("mail to " + driver.getString("email") + ": reset your password at " + link);
                return ok("A link to reset your password has been sent to your email.");
            }
        }
        throw new Fail(400, "This email address is not registered.");
    }

    private JSONObject tripById(String tripId, int status) throws JSONException, Fail {
        for (JSONObject trip : trips) {
            if (String.valueOf(trip.get("tripId")).equals(tripId)) {
                return trip;
            }
        }
        throw new Fail(status, "Trip not found.");
    }

    /** The trip of the route and shift, made on the first call and kept until it is stopped. */
    private JSONObject tripDetails(JSONObject driver, Map<String, String> p) throws JSONException, Fail {
        String routeId = p.get("routeId"), shiftId = p.get("schoolShiftId");
        JSONObject route = list("routes", "routeId", routeId);
        boolean assigned = false;
        for (int i = 0; i < driver.getJSONArray("routeIds").length(); i++) {
            assigned |= String.valueOf(driver.getJSONArray("routeIds").get(i)).equals(routeId);
        }
        if (route == null || !assigned) {
            throw new Fail(200, "This route is not assigned to you.");
        }
        if (!String.valueOf(route.get("schoolShiftId")).equals(shiftId)) {
            throw new Fail(200, "This route does not run in that shift.");
        }
        JSONObject trip = null;
        for (JSONObject t : trips) {
            if (String.valueOf(t.get("routeId")).equals(routeId) && t.getInt("tripStatusTypeId") != TRIP_STOPPED) {
                trip = t;
            }
        }
        if (trip == null) {
            trip = new JSONObject().put("tripId", nextTripId++).put("routeId", route.getInt("routeId"))
                    .put("schoolShiftId", route.getInt("schoolShiftId")).put("driverId", driver.get("driverId"))
                    .put("tripStatusTypeId", TRIP_NEW).put("arrivals", new JSONArray());
            trips.add(trip);
            log("trip " + trip.get("tripId") + " made for route " + routeId);
        }
        JSONArray students = new JSONArray(), guardians = new JSONArray(), entries = route.getJSONArray("students");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i), s = list("students", "studentId", entry.get("studentId"));
            students.put(new JSONObject().put("studentId", s.getInt("studentId")).put("firstName", s.getString("firstName"))
                    .put("middleName", s.opt("middleName")).put("lastName", s.getString("lastName"))
                    .put("grade", s.getString("grade")).put("beaconName", s.getString("beaconName"))
                    .put("schoolId", String.valueOf(s.get("schoolId"))).put("stopId", entry.getInt("stopId"))
                    .put("newStudent", String.valueOf(entry.optInt("newStudent"))));
            JSONArray list = s.getJSONArray("guardians");
            for (int g = 0; g < list.length(); g++) {
                JSONObject guardian = list.getJSONObject(g);
                guardians.put(new JSONObject().put("studentId", String.valueOf(s.get("studentId")))
                        .put("studentName", s.getString("firstName") + " " + s.getString("lastName"))
                        .put("guardian_name", guardian.getString("name")).put("phoneNumber", guardian.getString("phoneNumber"))
                        .put("email", guardian.getString("email")));
            }
        }
        JSONArray coordinates = new JSONArray(), points = route.getJSONArray("routeCoordinates");
        for (int i = 0; i < points.length(); i++) {
            coordinates.put(new JSONObject().put("latitude", points.getJSONArray(i).getDouble(0))
                    .put("longitude", points.getJSONArray(i).getDouble(1)));
        }
        JSONObject shift = list("shifts", "schoolShiftId", shiftId);
        return ok("Trip details.", new JSONObject().put("tripId", String.valueOf(trip.get("tripId")))
                .put("tripStatusTypeId", String.valueOf(trip.get("tripStatusTypeId"))).put("shiftName", shift.getString("shiftName"))
                .put("students", students).put("stops", route.getJSONArray("stops")).put("routeCoordinates", coordinates)
                .put("studentGuardians", guardians));
    }

    private JSONObject startTrip(Map<String, String> p) throws JSONException, Fail {
        JSONObject trip = tripById(p.get("tripId"), 200);
        if (trip.getInt("tripStatusTypeId") == TRIP_STOPPED) {
            throw new Fail(200, "This trip has already been stopped.");
        }
        if (trip.getInt("tripStatusTypeId") != TRIP_RUNNING) {
            trip.put("tripStatusTypeId", TRIP_RUNNING).put("startedAt", p.get("deviceDateTime"));
            log("trip " + trip.get("tripId") + " started");
        }
        return ok("Trip started.");
    }

    private JSONObject stopTrip(Map<String, String> p) throws JSONException, Fail {
        JSONObject trip = tripById(p.get("tripId"), 200);
        if (trip.getInt("tripStatusTypeId") != TRIP_STOPPED) {
            trip.put("tripStatusTypeId", TRIP_STOPPED).put("stoppedAt", p.get("deviceDateTime"));
            log("trip " + trip.get("tripId") + " stopped");
        }
        return ok("Trip stopped.");
    }

    /** SOS templates changed after SOSCacheDate. */
    private JSONObject sosTemplates(Map<String, String> p) throws JSONException {
        JSONArray all = data.getJSONArray("sosTemplates"), out = new JSONArray();
        String since = p.containsKey("SOSCacheDate") ? p.get("SOSCacheDate") : "";
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (since.compareTo(t.getString("updatedAt")) < 0) {
                out.put(new JSONObject().put("notificationTemplateId", String.valueOf(t.get("notificationTemplateId")))
                        .put("notificationText", t.getString("notificationText")));
            }
        }
        return ok("SOS templates.", new JSONObject().put("sos_templates", out));
    }

    private JSONObject sendSos(JSONObject driver, Map<String, String> p) throws JSONException, Fail {
        JSONObject trip = tripById(p.get("tripId"), 400);
        JSONObject template = list("sosTemplates", "notificationTemplateId", p.get("notificationTemplateId"));
        if (template == null) {
            throw new Fail(400, "Unknown SOS message.");
        }
        JSONObject sos = new JSONObject().put("tripId", trip.get("tripId")).put("routeId", trip.get("routeId"))
                .put("driverId", driver.get("driverId")).put("notificationTemplateId", template.get("notificationTemplateId"))
                .put("notificationText", template.getString("notificationText")).put("deviceDatetime", p.get("deviceDatetime"))
                .put("receivedAt", now()).put("lastPosition", trip.opt("lastPosition"));
        record("sos", sos);
        log("SOS from driver " + driver.get("driverId") + " on route " + trip.get("routeId") + ": " + template.getString("notificationText"));
        return ok("SOS sent.");
    }

    /** CheckInCheckOutStudents, PushBusLocation and RecordStudentDetection: JSON arrays in a form field. */
    private JSONObject uploads(String name, Map<String, String> p) throws JSONException, Fail {
        if (name.equals("RecordStudentDetection")) {
            JSONArray entries = new JSONArray(p.get("studentDetectionData"));
            for (int i = 0; i < entries.length(); i++) {
                record("detections", entries.getJSONObject(i).put("receivedAt", now()));
            }
            return ok(entries.length() + " detections recorded.");
        }
        JSONObject trip = tripById(p.get("tripId"), 400);
        if (name.equals("CheckInCheckOutStudents")) {
            JSONArray entries = new JSONArray(p.get("studentCICOData"));
            for (int i = 0; i < entries.length(); i++) {
                record("checkInCheckOut", entries.getJSONObject(i).put("tripId", trip.get("tripId"))
                        .put("routeId", trip.get("routeId")).put("receivedAt", now()));
            }
            return ok(entries.length() + " check-ins and check-outs recorded.");
        }
        JSONArray points = new JSONArray(p.get("latLongData"));
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i).put("tripId", trip.get("tripId"));
            record("locations", point);
            if (point.has("latitude")) {
                trip.put("lastPosition", new JSONObject().put("latitude", point.get("latitude"))
                        .put("longitude", point.get("longitude")).put("time", point.opt("timeArrived")));
            }
            if (!"0".equals(String.valueOf(point.opt("stopId")))) {
                trip.getJSONArray("arrivals").put(point);
                log("trip " + trip.get("tripId") + " arrived at stop " + point.get("stopId"));
            }
        }
        return ok(points.length() + " locations recorded.");
    }
}
