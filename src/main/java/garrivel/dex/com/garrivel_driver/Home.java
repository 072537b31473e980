/*
 * Lists the driver's routes stored in the local database, showing either only those near or inside
 * their shift time or all of them, chosen by the saved "showCurentRoute" preference. onCreate sets
 * orientation and text size by device type, loads localised labels, resets that preference to 1,
 * builds a custom toolbar in setHeading and fills the list in showAdapter. showAdapter rereads
 * every route and, when the preference is 1, hands filtering to showCurrentRoute. The
 * showMoreRoute click flips the preference and rebuilds the list, while the lifecycle callbacks
 * keep the static isHomeVisible and Constant.opendActivity up to date.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LogoutAsynTask;

import Model.RouteInfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Home extends AppCompatActivity {
    ListView Route_list = null;
    /**
     * Replaced with a new list from the database on each showAdapter call; it always holds every
     * stored route.
     */
    List<RouteInfo> routeInfo = new ArrayList<RouteInfo>();
    /**
     * Subset of routeInfo chosen by showCurrentRoute; it is cleared at the start of each
     * showAdapter call so repeated toggles do not add routes twice.
     */
    List<RouteInfo> showCurrentrouteList = new ArrayList<RouteInfo>();
    private Activity activity;
    private Context context;
    private Typeface avenir;
    LinearLayout listLayout;
    TextView schoolName;
    TextView routeName;
    TextView shiftName;
    TextView select;
    TextView noRoute;
    TextView showMoreRoute;
    TextView noCurrentRoute;
    /**
     * Static, so other classes can check whether this screen is in the foreground; it is set in
     * onResume and cleared in onPause.
     */
    public static boolean isHomeVisible=false;
    /**
     * Overwritten in onCreate with 26 on tablets and 20 on phones before any label is sized.
     */
    float textSize=26;
    int index=-1;
    int languageId=-1;
    String languageName=null;
    /**
     * Read from the intent (false when absent) and passed to every RouteAdapter this screen
     * creates.
     */
    boolean timerStatus;
    DatabaseHandler databaseHandler;
   RelativeLayout routeFound;
    RelativeLayout routeNotFound;


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this, false);
        if (Helper.isTablet(Home.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            textSize=26;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            textSize=20;
        }


        setContentView(R.layout.home);
        context = this;
        activity = this;
        // Stored in the shared Constant so every label lookup on this screen and in setHeading
        // uses the saved language.
        Constant.languageId=Helper.loadSavedPreferenceInteger("languageId", context);
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        // Reset on every creation, so the screen always opens in the current-routes view whatever
        // was chosen last time.
        Helper.savePreferenceInteger("showCurentRoute", 1, context);
        Intent intent = getIntent();
        timerStatus = intent.getBooleanExtra("timerStatus", false);
        Route_list = (ListView) findViewById(R.id.route_list);
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        schoolName = (TextView) findViewById(R.id.school_name);
        routeName = (TextView) findViewById(R.id.route_name);
        shiftName = (TextView) findViewById(R.id.shift_name);
        select = (TextView) findViewById(R.id.select_name);
        noRoute = (TextView) findViewById(R.id.noroute);
        showMoreRoute = (TextView) findViewById(R.id.showmoreroute);
        noCurrentRoute = (TextView) findViewById(R.id.nocurrentroute);
        routeFound=(RelativeLayout)findViewById(R.id.routefound);
        routeNotFound=(RelativeLayout)findViewById(R.id.routenotfound);
        listLayout = (LinearLayout) findViewById(R.id.routelistlayout);
        // Any failure while loading labels is swallowed, leaving those views with whatever text
        // the layout gave them.
        try {
            schoolName.setText(databaseHandler.getTextForLabel(Constant.languageId, "school"));
            routeName.setText(databaseHandler.getTextForLabel(Constant.languageId, "route"));
            shiftName.setText(databaseHandler.getTextForLabel(Constant.languageId, "shift"));
            select.setText(databaseHandler.getTextForLabel(Constant.languageId, "select"));
            showMoreRoute.setText(databaseHandler.getTextForLabel(Constant.languageId, "showmoreroute"));
            noCurrentRoute.setText(databaseHandler.getTextForLabel(Constant.languageId, "current"));
        } catch (Exception e) {

        }
        schoolName.setTypeface(avenir);
        routeName.setTypeface(avenir);
        shiftName.setTypeface(avenir);
        select.setTypeface(avenir);
        showMoreRoute.setTypeface(avenir);
        noCurrentRoute.setTypeface(avenir);
        schoolName.setTextSize(textSize);
        routeName.setTextSize(textSize);
        shiftName.setTextSize(textSize);
        select.setTextSize(textSize);
        noCurrentRoute.setTextSize(textSize);
        showMoreRoute.setTextSize(textSize);
        noCurrentRoute.setTextColor(Color.parseColor("#ffffff"));
        Constant.isSendingTrue=true;
        setHeading();
        // Must run after the views and the preference are set, since it reads both to choose which
        // list to show.
        showAdapter();
        Helper helper=new Helper();
        helper.stopServiceBoth(context);
        // for show and hide all route and current route of shift.........................
        showMoreRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle example: with the preference at 1 it is saved as 0, the list is rebuilt
                // with all routes and the button offers showcurrentroute; the next click reverses
                // all three.
                if (Helper.loadSavedPreferenceInteger("showCurentRoute", context)==1) {
                    Helper.savePreferenceInteger("showCurentRoute", 0, context);
                    // The preference is saved before showAdapter runs because showAdapter reads it
                    // back to pick the list.
                    showAdapter();
                    showMoreRoute.setText(databaseHandler.getTextForLabel(Constant.languageId, "showcurrentroute"));
                }
                else {
                    Helper.savePreferenceInteger("showCurentRoute", 1, context);
                    showAdapter();
                    showMoreRoute.setText(databaseHandler.getTextForLabel(Constant.languageId, "showmoreroute"));

                }
            }
        });
        Helper.HeightOfScreen(activity);
    }

    private void setHeading() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Top padding equal to the status-bar height keeps the toolbar content below the status
        // bar.
        mToolbar.setPadding(0, Helper.getStatusBarHeight(context), 0, 0);


        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // setDisplayOptions with a single flag replaces the whole option set, so only the custom
        // view is displayed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar_text, null);
        getSupportActionBar().setCustomView(mCustomView);
        mActionBar.setCustomView(mCustomView);
        TextView date =(TextView) mCustomView.findViewById(R.id.text_date);
        TextView productName = (TextView) mCustomView.findViewById(R.id.back);
        TextView driverName = (TextView) mCustomView.findViewById(R.id.driver_name);
        TextView logOut = (TextView) mCustomView.findViewById(R.id.logout);

        TextView language = (TextView) mCustomView.findViewById(R.id.changeLanguage);
        TextView version = (TextView) mCustomView.findViewById(R.id.version);
        RelativeLayout homeHeaderBackground=(RelativeLayout) mCustomView.findViewById(R.id.homeheader);
        if(Helper.isTablet(context)){

            homeHeaderBackground.setBackgroundColor(Color.parseColor("#80000000"));



        }
        else{
            homeHeaderBackground.setBackgroundColor(Color.parseColor("#FAFAFA"));



        }
        // Formatted once when the header is built, with a 12-hour clock and AM/PM marker, so the
        // shown time does not update while the screen stays open.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM, hh:mm aa");
        String currentDateAndTime = sdf.format(new Date());
        date.setText(currentDateAndTime);
        driverName.setText(Helper.loadSavedPreferenceString("driverName", context));
        productName.setText(Html.fromHtml("<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>"));
        version.setText(Helper.replaceAppVersion(Home.this));
        // A missing translation returns null, in which case the fixed English "Logout" is shown.
        if(databaseHandler.getTextForLabel(Constant.languageId, "logout")!=null){
            logOut.setText(databaseHandler.getTextForLabel(Constant.languageId, "logout"));

        }

        else {
            logOut.setText("Logout");

        }

        language.setText(Helper.loadSavedPreferenceString("languageName", context));

        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs in an AsyncTask that receives this activity and its context.
                new LogoutAsynTask(activity, context).execute();
            }
        });
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLanguage chooseLanguage=new ChooseLanguage(context, activity);
                chooseLanguage.showDialog();

            }
        });
        productName.setVisibility(View.VISIBLE);
        date.setTypeface(avenir);
        logOut.setTypeface(avenir);
        productName.setTypeface(avenir);
        version.setTypeface(avenir);
        language.setTypeface(avenir);
        driverName.setTypeface(avenir);
        // Tablets get larger white header text on a translucent dark bar; phones get smaller grey
        // text on a light bar with the date hidden.
        if(Helper.isTablet(context)){
            logOut.setPadding(0,0,20,0);
            language.setPadding(20,0,0,0);
            date.setVisibility(View.VISIBLE);
            logOut.setTextSize(22);
            language.setTextSize(22);
            productName.setTextSize(25);
            driverName.setTextSize(17);
            version.setTextColor(Color.parseColor("#ffffff"));
            driverName.setTextColor(Color.parseColor("#ffffff"));
            language.setTextColor(Color.parseColor("#ffffff"));
            logOut.setTextColor(Color.parseColor("#ffffff"));

        }
        else{
            logOut.setPadding(0,0,20,0);
            language.setPadding(20,0,0,0);
            date.setVisibility(View.GONE);

            logOut.setTextSize(18);
            language.setTextSize(18);
            productName.setTextSize(20);
            driverName.setTextSize(17);
            version.setTextColor(Color.parseColor("#888888"));
            driverName.setTextColor(Color.parseColor("#888888"));
            language.setTextColor(Color.parseColor("#888888"));
            logOut.setTextColor(Color.parseColor("#888888"));
        }
        // The custom view's parent is the Toolbar; zeroing its content insets lets the view span
        // the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    // show adapter method for show data and to hide , show data that which one is current route and all route of particular shift
    private void showAdapter() {
        // Both lists are cleared first so a rebuild after a toggle starts from nothing; routeInfo
        // is then replaced outright by the database result.
        routeInfo.clear();
        showCurrentrouteList.clear();
        routeInfo = databaseHandler.getAllRouteInfo();
        // With no routes at all, the toggle is hidden and only the no-route panel is shown,
        // whatever the preference says.
        if (routeInfo.size() > 0) {
            routeFound.setVisibility(View.VISIBLE);
            routeNotFound.setVisibility(View.GONE);
            if (Helper.loadSavedPreferenceInteger("showCurentRoute", context)==1) {
                showCurrentRoute();
            }
            else {
                listLayout.setVisibility(View.VISIBLE);
                noCurrentRoute.setVisibility(View.GONE);
                // In all-routes mode every stored route goes to a new adapter and the no-current
                // message is hidden.
                RouteAdapter route_adapter = new RouteAdapter(activity, context, routeInfo, timerStatus);
                Route_list.setAdapter(route_adapter);
            }
        } else {
            showMoreRoute.setVisibility(View.GONE);
            routeFound.setVisibility(View.GONE);
            routeNotFound.setVisibility(View.VISIBLE);
            noRoute.setText("Currently there is no route.");
            noRoute.setTextSize(20);
            noRoute.setTextColor(Color.parseColor("#ffffff"));

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared whenever the screen leaves the foreground, so a true value means Home is
        // currently showing.
        isHomeVisible=false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isHomeVisible=true;
        // Added on the first resume only, so this activity appears in the list once.
        if (!Constant.opendActivity.contains(activity)) {
            Constant.opendActivity.add(activity);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the most recent entry of the shared list; when that entry is this activity, the
        // later onDestroy finds nothing more to remove.
        Constant.opendActivity.remove(Constant.opendActivity.size()-1);

    }

    // hide data on home page except current route
    public void showCurrentRoute() {
        // A route counts as current when the absolute gap between now and its shift start is under
        // the saved startTimeDifference, the gap to its shift end is under endTimeDifference, or
        // now lies inside the shift; abs makes a gap before and after the time count equally.
        for (int i = 0; i < routeInfo.size(); i++) {
            String currentTime = Helper.getCurrentTimeInLocalFormat();
            String startTime = routeInfo.get(i).getShiftStartTime();
            String endTime = routeInfo.get(i).getShiftEndTime();
            long starTimeDiffernce = Math.abs(Helper.getDiffernceBetweenTimeStartEndRoute(currentTime, startTime));
            long endTimeDifference = Math.abs(Helper.getDiffernceBetweenTimeStartEndRoute(currentTime, endTime));
            if (starTimeDiffernce < Helper.loadSavedPreferenceInteger("startTimeDifference", context) || endTimeDifference < Helper.loadSavedPreferenceInteger("endTimeDifference", context)
                    || timeBetweenStartAndEndTime(startTime, endTime, currentTime)) {
                showCurrentrouteList.add(routeInfo.get(i));
            }
        }

        // When nothing is current the list is hidden and a message shown, but the toggle stays
        // visible so the driver can still open all routes.
        if (showCurrentrouteList.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            noCurrentRoute.setVisibility(View.GONE);
            showMoreRoute.setVisibility(View.VISIBLE);
            RouteAdapter route_adapter = new RouteAdapter(activity, context, showCurrentrouteList, timerStatus);
            Route_list.setAdapter(route_adapter);

        } else {
            listLayout.setVisibility(View.GONE);
            noCurrentRoute.setVisibility(View.VISIBLE);
            showMoreRoute.setVisibility(View.VISIBLE);

        }
        // When every route is current both views would show the same list, so the toggle is
        // hidden.
        if (showCurrentrouteList.size() == routeInfo.size()) {
            showMoreRoute.setVisibility(View.GONE);
        }

    }

    // true when the current time lies strictly between the shift start and end time (HH:mm:ss)
    public boolean timeBetweenStartAndEndTime(String startTime, String endTime, String currentTime) {
        // Each time is parsed as HH:mm:ss on the same base day and the checks are strict: start
        // 08:00:00, end 14:00:00 and current 10:30:00 give true, current 08:00:00 gives false, and
        // a shift crossing midnight such as 22:00:00 to 02:00:00 never matches; an unparsable time
        // returns false.
        boolean between = false;
        try {
            Date startDate = new SimpleDateFormat("HH:mm:ss").parse(startTime);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            Date endDate = new SimpleDateFormat("HH:mm:ss").parse(endTime);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            endCalendar.add(Calendar.DATE, 0);

            Date currentDate = new SimpleDateFormat("HH:mm:ss").parse(currentTime);
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentDate);
            currentCalendar.add(Calendar.DATE, 0);

            Date now = currentCalendar.getTime();
            if (now.after(startCalendar.getTime()) && now.before(endCalendar.getTime())) {
                between = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return between;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared list however it ends; a remove for an instance
        // that is no longer listed changes nothing.
        timerStatus=true;
        Constant.opendActivity.remove(activity);
    }
}
