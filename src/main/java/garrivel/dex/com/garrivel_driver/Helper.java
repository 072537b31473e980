package garrivel.dex.com.garrivel_driver;

import Asyntask.CheckStudent;
import Asyntask.UpdateTimeForNetworkCheck;

import Model.NewStudentStopInRoute;
import Model.ParentInfo;
import Model.ServiceResponse;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shared helpers: preferences, the HTTP call to the back-end, alerts, dates and times, device
 * details and the refresh of the trip screen lists.
 */
public class Helper {

    private static final String PREFERENCES = "driverPreferences";

    //Status codes HandleException gives to a failure that has no HTTP status
    private static final int timeOutStatus = 408;
    private static final int noNetworkStatus = 503;
    private static final int exceptionStatus = 500;

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved value, or "default" when the key was never saved
     */
    public static String loadSavedPreferenceString(String key, Context ctx) {
        return getPreferences(ctx).getString(key, "default");
    }

    /**
     * @return the saved value, or -1 when the key was never saved
     */
    public static int loadSavedPreferenceInteger(String key, Context ctx) {
        return getPreferences(ctx).getInt(key, -1);
    }

    public static void savePreferenceString(String key, String value, Context ctx) {
        getPreferences(ctx).edit().putString(key, value).apply();
    }

    public static void savePreferenceInteger(String key, int value, Context ctx) {
        getPreferences(ctx).edit().putInt(key, value).apply();
    }

    public static DatabaseHandler getDataBaseHandlerObject(Context ctx) {
        return DatabaseHandler.getInstance(ctx);
    }

    /**
     * Posts the pairs form-encoded to Constant.BASEURL + methodName, with the saved "userToken"
     * (already "Bearer ...") as the Authorization header once the driver has logged in. Runs on
     * the calling thread. The body is read from the error stream for statuses of 400 and up and
     * is then also the error text.
     */
    public static ServiceResponse ExecuteHttpRequest(String methodName, HashMap<String, String> params, Context ctx) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> pair : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(Constant.BASEURL + methodName).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setConnectTimeout(Constant.sessionWriteConnectTimeout);
            con.setReadTimeout(Constant.sessionReadConnectTimeout);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            String token = loadSavedPreferenceString("userToken", ctx);
            if (!token.equals("default")) {
                con.setRequestProperty("Authorization", token);
            }
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int statusCode = con.getResponseCode();
            InputStream in = statusCode >= 400 ? con.getErrorStream() : con.getInputStream();
            StringBuilder text = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append("\n");
                }
                reader.close();
            }
            return new ServiceResponse(statusCode, text.toString(), statusCode >= 400 ? text.toString() : null);
        } finally {
            con.disconnect();
        }
    }

    /**
     * Logs the exception and turns it into a status code: 408 for a timeout, 503 for any other
     * network failure (no connection, unknown host, broken stream), 500 for everything else.
     */
    public static ServiceResponse HandleException(Exception e, Context ctx) {
        e.printStackTrace();
        int statusCode = exceptionStatus;
        if (e instanceof SocketTimeoutException) {
            statusCode = timeOutStatus;
        } else if (e instanceof IOException) {
            statusCode = noNetworkStatus;
        }
        return new ServiceResponse(statusCode, null, e.toString());
    }

    /**
     * 401 shows the session-expired dialog that leads back to Login; a timeout or a network
     * failure shows the no-connection notice; any other code the unknown-error notice. Callers
     * reach this from background threads too, so the alert is shown on the main thread.
     */
    public static void ShowAlertByStatusCode(final int statusCode, final Activity activity, final Context ctx) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler databaseHandler = getDataBaseHandlerObject(ctx);
                if (statusCode == Constant.sessionTimeOut) {
                    Confirmation(ctx, databaseHandler.getTextForLabel(Constant.languageId, "sessionexpired"), 1, activity);
                } else if (statusCode == timeOutStatus || statusCode == noNetworkStatus) {
                    showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"));
                } else {
                    showCustomAlertForInternet(ctx, databaseHandler.getTextForLabel(Constant.languageId, "unknownerror"));
                }
            }
        });
    }

    /**
     * Message dialog with a single button. Type 1 is the session-expired notice: the button ends
     * the session, stops both services, closes the open screens and opens Login. Any other type
     * (0 on the trip screens, 2 on the screens before login) only closes the dialog.
     */
    public static void Confirmation(final Context ctx, String message, final int type, final Activity activity) {
        final Dialog dialogPreview = slideUpDialog(ctx, R.layout.confirmationdialog);
        dialogPreview.setCancelable(false);

        Typeface avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout cancelLayout = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);

        if (isTablet(ctx)) {
            headerText.setTextSize(30);
        } else {
            headerText.setTextSize(18);
        }
        headerText.setText(message);
        deleteText.setText(getDataBaseHandlerObject(ctx).getTextForLabel(Constant.languageId, "yes"));
        cancelText.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        headerText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
                if (type == 1) {
                    savePreferenceString("isLoggedIn", "NO", ctx);
                    getPreferences(ctx).edit().remove("userToken").apply();
                    stopServiceBoth(ctx);
                    ctx.startActivity(new Intent(ctx, Login.class));
                    for (int k = 0; k < Constant.opendActivity.size(); k++) {
                        Constant.opendActivity.get(k).finish();
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        showFullWidth(dialogPreview);
    }

    /**
     * Short notice that works from any context (activity, service or application).
     */
    public static void showCustomAlertForInternet(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The no-network notice.
     */
    public static void showAlertInternet(Context ctx) {
        showCustomAlertForInternet(ctx, getDataBaseHandlerObject(ctx).getTextForLabel(Constant.languageId, "internetConnectionNet"));
    }

    /**
     * Registers a receiver for one of the app's own broadcast actions, closed to other apps where
     * the system allows it (API 26 and up).
     */
    public static void registerAppReceiver(Context ctx, BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= 26) {
            ctx.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public static boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Copies the route picked in RouteAdapter from the preferences into the Constant fields the
     * trip screens and services read.
     */
    public static void schoolRouteShiftName(Context ctx) {
        Constant.SCHOOL_NAME = loadSavedPreferenceString("schoolName", ctx);
        Constant.ROUTE_NAME = loadSavedPreferenceString("routeName", ctx);
        Constant.SHIFT_NAME = loadSavedPreferenceString("shiftName", ctx);
        Constant.ROUTE_TYPE = loadSavedPreferenceString("routeType", ctx);
        Constant.SCHOOL_ID = loadSavedPreferenceInteger("schoolId", ctx);
        Constant.ROUTE_ID = loadSavedPreferenceInteger("routeId", ctx);
        Constant.SHIFT_ID = loadSavedPreferenceInteger("shiftId", ctx);
    }

    /**
     * The picked route is mocked when its id is one of the configuration's dummy routes.
     */
    public static void setDummyRoutes(int routeId) {
        AppData.isSelectedRouteMocked = AppData.DummyRoutes != null
                && Arrays.asList(AppData.DummyRoutes).contains(String.valueOf(routeId));
    }

    /**
     * Saves the first position of the trip, which PushLocation reads back as text; 0 means unset.
     */
    public static void setLocation(double latitude, double longitude, Context ctx) {
        savePreferenceString("firstLatitude", String.valueOf(latitude), ctx);
        savePreferenceString("firstLongitude", String.valueOf(longitude), ctx);
    }

    public static void setStudentAdapter(Context ctx) {
        KidStop.studentListView.setAdapter(new StudentAdapter(ctx));
    }

    public static void setStopAdapter(Context ctx) {
        KidStop.stopListView.setAdapter(new StopAdapter(ctx));
    }

    /**
     * Marks every stop of the saved route as not arrived.
     */
    public static void setStatusOfArrivedStop(Context ctx) {
        getDataBaseHandlerObject(ctx).upDateStopArrived(loadSavedPreferenceInteger("routeId", ctx));
    }

    /**
     * Deletes the stored students of the saved route.
     */
    public static void deleteStudent(Context ctx) {
        getDataBaseHandlerObject(ctx).deleteChildren(loadSavedPreferenceInteger("routeId", ctx));
    }

    /**
     * Sends the pending check-ins and check-outs. Without a network they stay pending, and
     * NetworkStatusChangeReceiver sends them when it returns.
     */
    public static void callCheckInService(Context ctx) {
        if (isNetworkAvailable(ctx)) {
            new CheckStudent(ctx).execute();
        }
    }

    public static void hitTimeServiceForNewworkCheck(Context ctx) {
        new UpdateTimeForNetworkCheck(ctx).execute();
    }

    public static void stopServiceBoth(Context ctx) {
        ctx.stopService(new Intent(ctx, PushLocation.class));
        ctx.stopService(new Intent(ctx, StudentDetection.class));
    }

    /**
     * Returns the given location, or a one-off fix when none has been uploaded yet (null when
     * there is none either).
     */
    public static Location checkNullLocation(Location location, Context ctx) {
        if (location != null) {
            return location;
        }
        return new GpsTracker(ctx).getLocation();
    }

    /**
     * Text of the confirmation shown before off-boarding a student at a stop other than the
     * student's own.
     */
    public static String getTextForDropOff(Context ctx, String studentName, int stopId) {
        DatabaseHandler databaseHandler = getDataBaseHandlerObject(ctx);
        return databaseHandler.getTextForLabel(Constant.languageId, "differentStopDropOff")
                .replace("@studentName", studentName)
                .replace("@stopName", databaseHandler.getStopNameFromStopId(stopId));
    }

    /**
     * A dialog of the given layout in the app's slide-up style, without a title.
     */
    private static Dialog slideUpDialog(Context ctx, int layout) {
        Dialog dialog = new Dialog(ctx, R.style.DialogSlideAnim_from_down);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Shows the dialog across the screen's width, dimming the screen behind it.
     */
    private static void showFullWidth(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Lists the guardians of a student (type Constant.parentList, items ParentInfo) or the new
     * students of the route under their stops (type Constant.newStudent, items
     * NewStudentStopInRoute).
     */
    public void infoDialog(List<Object> list, Context ctx, Activity activity, int type) {
        DatabaseHandler databaseHandler = getDataBaseHandlerObject(ctx);
        List<CharSequence> rows = new ArrayList<>();
        String heading = "";
        if (type == Constant.parentList) {
            for (Object item : list) {
                ParentInfo parentInfo = (ParentInfo) item;
                heading = parentInfo.getpStudentName();
                rows.add(parentInfo.getGaurdianName() + "\n" + parentInfo.getGaurdianContactNumber() + "\n" + parentInfo.getGarudianEmailId());
            }
        } else {
            heading = databaseHandler.getTextForLabel(Constant.languageId, "newStudents");
            for (Object item : list) {
                NewStudentStopInRoute student = (NewStudentStopInRoute) item;
                if (student.getIsStop() == 1) {
                    SpannableString stopName = new SpannableString(student.getStopStudentName());
                    stopName.setSpan(new StyleSpan(Typeface.BOLD), 0, stopName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rows.add(stopName);
                } else {
                    rows.add("    " + student.getStopStudentName());
                }
            }
        }

        final Dialog dialogPreview = slideUpDialog(ctx, R.layout.helper_info_dialog);

        TextView headingText = (TextView) dialogPreview.findViewById(R.id.helper_info_heading);
        TextView closeText = (TextView) dialogPreview.findViewById(R.id.helper_info_close);
        ListView infoList = (ListView) dialogPreview.findViewById(R.id.helper_info_list);
        headingText.setText(heading);
        closeText.setText(databaseHandler.getTextForLabel(Constant.languageId, "back"));
        infoList.setAdapter(new ArrayAdapter<CharSequence>(ctx, R.layout.helper_info_row, rows));
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();
            }
        });
        showFullWidth(dialogPreview);
    }

    /**
     * Local date and time "yyyy-MM-dd HH:mm:ss": check-in and check-out times, detection times
     * and the device time sent to the server.
     */
    public static String localTimeSave() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * UTC date and time "yyyy-MM-dd HH:mm:ss", the form of the cache dates.
     */
    public static String utcDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * UTC time of day "HH:mm:ss".
     */
    public static String utcTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Local time of day "HH:mm:ss".
     */
    public static String getlocalTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * Local time of day "HH:mm:ss", the form of the shift start and end times.
     */
    public static String getCurrentTimeInLocalFormat() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * Local time "hh:mm aaa", the form the stop times are stored in.
     */
    public static String localTime() {
        return new SimpleDateFormat("hh:mm aaa").format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shown as "hh:mm aaa"; text that is not such a time gives "".
     */
    public static String convertDateInLocalFormat(String dateTime) {
        try {
            return new SimpleDateFormat("hh:mm aaa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Minutes from startTime to endTime, both "HH:mm:ss" of the same day; negative when endTime
     * is earlier. Text that is not such a time throws.
     */
    public static long getDiffernceBetweenTimeStartEndRoute(String startTime, String endTime) {
        return (secondsOfDay(endTime) - secondsOfDay(startTime)) / 60;
    }

    private static int secondsOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * How far the arrival (now) is from the stop's time, both "hh:mm aaa", e.g. "5 min".
     */
    public static String getDiffernceBetweenTime(String now, String stopTime) {
        try {
            return Math.abs(minutesBetween(now, stopTime)) + " min";
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * "Delay" when now ("hh:mm aaa") is after the stop's time, "Early" otherwise.
     */
    public static String delayEarly(String now, String stopTime) {
        try {
            return minutesBetween(now, stopTime) > 0 ? "Delay" : "Early";
        } catch (ParseException e) {
            return "Early";
        }
    }

    private static long minutesBetween(String now, String stopTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");
        return (sdf.parse(now).getTime() - sdf.parse(stopTime).getTime()) / 60000;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * First IPv4 address of this device that is not a loopback one, "" when there is none.
     */
    public static String getIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "Version " and the installed version name.
     */
    public static String replaceAppVersion(Context ctx) {
        try {
            return "Version " + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The screens draw under the status bar (their toolbars are padded by getStatusBarHeight);
     * Login's bar is fully transparent over its background, the others are darkened.
     */
    public static void setStatusBarColor(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(transparent ? Color.TRANSPARENT : Color.parseColor("#33000000"));
    }

    public static int getStatusBarHeight(Context ctx) {
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void HeightOfScreen(Activity activity) {
        Constant.heightOfScreen = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Switches Bluetooth on for the beacon scanning.
     */
    public static void onBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * A short beep when the trip starts.
     */
    public static void Sound(Context ctx) {
        new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 500);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Longer timeout than Volley's default and no retry, so a pin or a link is not sent twice.
     */
    public static void increaseVolleyTimeOut(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(Constant.sessionReadConnectTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public static void logMessage(String tag, String message) {
        Log.d(tag, message);
    }
}
