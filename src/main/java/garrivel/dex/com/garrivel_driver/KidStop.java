/*
 * Runs the driver's trip screen, where a student list and a stop list share the screen with a map
 * of the route and its stops; a saved view preference picks which one shows. A header button
 * starts or stops the trip, depending on the saved isBuStarted preference. Before a stop it
 * compares check-in and check-out counts and may offer to check out the remaining students through
 * LastStopCheckOut. Several buttons act only while the saved speed is below the saved speedCheck
 * limit. The map is drawn only after onMapReady has set the static googleMap, so drawRouteMap
 * defers through drawWhenMapReady when the map is not ready yet. Broadcasts update a delay label
 * or raise a checkout prompt, and text-to-speech is created only after a voice-data check returns
 * through onActivityResult.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LastStopCheckOut;
import Asyntask.NewStopStudentAsyncTask;
import Asyntask.SosAsyncTask;
import Asyntask.StartBus;
import Asyntask.StopTrip;

import Model.ChildInfo;
import Model.RouteLatLangServer;
import Model.StopServer;
import Model.StudentNotCheckedOut;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The static fields below are reassigned on every onCreate, so they always point at the most
 * recently created instance of this screen.
 */
public class KidStop extends AppCompatActivity implements TextToSpeech.OnInitListener,OnMapReadyCallback {
    /**
     * ListView to show all Records of Student
     **/
    public static ListView studentListView;
    /**
     * Set in onCreate; the stop-trip path passes both to StopTrip, and the checkout dialog hands
     * context to Helper.setStudentAdapter.
     */
    public static Context context;
    public static Activity activity;
    public TextToSpeech myTTS;
    /**
     * Request code for the text-to-speech data check started in onCreate; onActivityResult acts
     * only on results carrying this code.
     */
    public int MY_DATA_CHECK_CODE = 0;
    /**
     * True from onResume until onPause.
     */
    public static boolean isActivityRunning=false;
    /**
     * ListView to show all Bus Stops
     **/
    public static ListView stopListView;
    /**
     * Null until onMapReady runs; drawRouteMap draws nothing while it is null and leaves the
     * drawing to onMapReady.
     */
    public static GoogleMap googleMap;
    /**
     * Set by drawRouteMap when the map is not ready yet; onMapReady clears it and draws once.
     */
    private boolean drawWhenMapReady;
    public static LinearLayout mapViewLayout;
    public static LinearLayout studentViewLayout;
    public static TextView busStatus;
    public static TextView home;
    public static TextView showMapstudent;
    public static TextView detectedStudentOutOfTotal;
    DatabaseHandler databaseHandler;
    Dialog dialogPreview = null;
    MapView mapView;
    private TextView routeNames;
    private TextView onBoard;
    private TextView stops;
    private TextView sosBelow;
    public  TextView timeDelay;
    private TextView totalNumberOfStudent;
    private Typeface avenir;
    /**
     * Expects both a timeDelay and a delayOrEarly extra. "Delay", in any letter case, turns the
     * label red; any other value turns it green. The label stays visible from the first broadcast
     * on.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            timeDelay.setText(intent.getStringExtra("timeDelay"));
            timeDelay.setVisibility(View.VISIBLE);
            if(intent.getStringExtra("delayOrEarly").equalsIgnoreCase("Delay")){
                timeDelay.setTextColor(Color.parseColor("#FF0000"));
            }
            else{
                timeDelay.setTextColor(Color.parseColor("#0ddf65"));
            }

        }
    };
    /**
     * Checks out by the saved routeId preference rather than Constant.ROUTE_ID, and passes 0 so
     * that a "yes" only refreshes the student adapter before LastStopCheckOut runs; the services
     * keep running.
     */
    private BroadcastReceiver broadcastReceiverCheckout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<StudentNotCheckedOut> kidNotCheckedOutList = databaseHandler.getAllStudentWhichAreNotCheckOutOfParticularSchool(Helper.loadSavedPreferenceInteger("routeId", context));
            ConfirmationForCheckIngOutStudent(kidNotCheckedOutList, 0);

        }
    };
    /**
     * Built in onCreate; the stop-trip "yes" path dismisses it just before StopTrip starts.
     */
    TransparentProgressDialog progressDialog;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this, false);
        setContentView(R.layout.kidstopnew);
        context = this;
        activity=this;
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        googleMap = null;  // an earlier screen's map is not this one
        // onMapReady arrives later, so googleMap stays null for now and the route drawing is
        // deferred.
        mapView.getMapAsync(this);
        avenir = Typeface.createFromAsset(getAssets(),  "Avenir-Book.otf");
        // Every getTextForLabel call on this screen uses this language id.
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", this);
        databaseHandler = Helper.getDataBaseHandlerObject(context);
        init();
        // Any saved view other than "list" or "default" (in any case), including "map", opens on
        // the map. The button then offers the other view, so its label reads "students" while the
        // map is showing.
        if (!Helper.loadSavedPreferenceString("view", this).equalsIgnoreCase("list") && !Helper.loadSavedPreferenceString("view", this).equalsIgnoreCase("default")) {
            studentViewLayout.setVisibility(View.GONE);
            mapViewLayout.setVisibility(View.VISIBLE);
            showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "students"));
            showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listicon, 0, 0, 0);
        } else {
            studentViewLayout.setVisibility(View.VISIBLE);
            mapViewLayout.setVisibility(View.GONE);
            showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "mapview"));
            showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gps, 0, 0, 0);
        }
        showMapstudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOnCLick();
            }
        });
        setHeading();
        busStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both preferences must hold numbers, or parsing throws. Example: speed "12.5"
                // with speedCheck 10 fails the test, so the driver gets the "stopbus" prompt
                // instead of the trip change.
                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", KidStop.this))) {
                    startStopBus();
                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"), 0, KidStop.this);
                }
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callHome();
            }
        });
        // Opens OnBoardStatus only while the bus is below the speed limit; otherwise it shows an
        // alert.
        onBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", KidStop.this))) {
                    onBoard();
                } else {
                    Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId,"stopbus"));
                }


            }
        });
        // SOS needs two things: the bus below the speed limit and a trip whose saved isBuStarted
        // is "YES". A stopped trip gets the "startTripFirst" alert and a moving bus gets
        // "stopbus".
        sosBelow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", KidStop.this))) {
                    if (Helper.loadSavedPreferenceString("isBuStarted", KidStop.this).equalsIgnoreCase("YES")) {
                        SosAsyncTask sosAsyncTask = new SosAsyncTask(KidStop.this, KidStop.this);
                        sosAsyncTask.execute();
                    } else {
                        Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "startTripFirst"));

                    }
                } else {
                    Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
                }


            }
        });
        Helper.onBluetooth();
        routeMap();
        // Both receivers stay registered for the life of the activity; onDestroy unregisters them.
        Helper.registerAppReceiver(this, broadcastReceiver, "garrivel.dex.com.garrivel_driver");
        Helper.registerAppReceiver(this, broadcastReceiverCheckout, "garrivel.dex.com.garrivel_driver_checkOut");
        progressDialog = new TransparentProgressDialog(this, R.drawable.logo, "");
        // The check's result comes back in onActivityResult. Until it passes, myTTS is null and
        // speakWords stays silent.
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
       // Students newly added to the route are sent through NewStopStudentAsyncTask; an empty list
       // starts no task.
       List<ChildInfo> newAddedStudentList= databaseHandler.getNewStudentAddedToRoute();
      if(newAddedStudentList.size()>0) {
          NewStopStudentAsyncTask newStopStudentAsyncTask = new NewStopStudentAsyncTask(this, KidStop.this, newAddedStudentList);
          newStopStudentAsyncTask.execute();
      }


    }
    private void onBoard(){
        Intent intent = new Intent(KidStop.this, OnBoardStatus.class);
        startActivity(intent);
    }

    /**
     * Assigns home, timeDelay, routeNames and busStatus, which other code uses later, so it must
     * run before anything that touches those views.
     */
    private void setHeading() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setPadding(0, Helper.getStatusBarHeight(this), 0, 0);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // Setting the options to DISPLAY_SHOW_CUSTOM alone replaces the whole option set, so only
        // the inflated custom header shows.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflator = LayoutInflater.from(this);
        View mCustomView = inflator.inflate(R.layout.keyheadernew, null);
        getSupportActionBar().setCustomView(mCustomView);
        mActionBar.setCustomView(mCustomView);
        home = (TextView) mCustomView.findViewById(R.id.home);
        timeDelay = (TextView) mCustomView.findViewById(R.id.timedelay);
        routeNames = (TextView) mCustomView.findViewById(R.id.routename);
        TextView version = (TextView) mCustomView.findViewById(R.id.version);
        version.setTypeface(avenir);
        timeDelay.setTypeface(avenir);
        version.setText(Helper.replaceAppVersion(this));
        home.setText(databaseHandler.getTextForLabel(Constant.languageId, "home"));
        timeDelay.setVisibility(View.GONE);

        busStatus = (TextView) mCustomView.findViewById(R.id.startbus);
        busStatus.setTypeface(avenir);
        home.setTypeface(avenir);
        routeNames.setTypeface(avenir);
     String heading="<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
        routeNames.setText(Html.fromHtml(heading));

        // Only an exact "NO" (in any case) shows the start label with the home button. Any other
        // value, including an unexpected one, shows the stop label and hides home.
        if (Helper.loadSavedPreferenceString("isBuStarted", this).equalsIgnoreCase("NO")) {
            busStatus.setPadding(0, 0, 20, 0);
            busStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "starttrip"));
            home.setVisibility(View.VISIBLE);
            busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.start_drive_30, 0);
        } else {
            busStatus.setPadding(0, 0, 20, 0);
            busStatus.setText(databaseHandler.getTextForLabel(Constant.languageId, "stoptrip"));
            home.setVisibility(View.GONE);
            busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30, 0);
        }


        // Clearing the toolbar's content insets lets the custom header reach both screen edges.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Must run after databaseHandler is set. The total reads "/" plus the number of children on
     * the saved route, for example "/24", and the detected count starts at "0".
     */
    private void init() {
        studentListView = (ListView) findViewById(R.id.student_grid);
        stopListView = (ListView) findViewById(R.id.stop_list);
        mapViewLayout = (LinearLayout) findViewById(R.id.map_view_layout);
        studentViewLayout = (LinearLayout) findViewById(R.id.student_list_layout);
        showMapstudent = (TextView) findViewById(R.id.show_map_button);
        onBoard = (TextView) findViewById(R.id.onboard);
        stops = (TextView) findViewById(R.id.stop_header);
        sosBelow = (TextView) findViewById(R.id.sos_header);
        detectedStudentOutOfTotal = (TextView) findViewById(R.id.detected_student_out_of_total);
        totalNumberOfStudent = (TextView) findViewById(R.id.total_number_of_student);
        totalNumberOfStudent.setText("/" + databaseHandler.getAllChildInfo((Helper.loadSavedPreferenceInteger("routeId", this))).size());
        detectedStudentOutOfTotal.setText("0");
        onBoard.setText(databaseHandler.getTextForLabel(Constant.languageId, "onboard"));
        sosBelow.setText(databaseHandler.getTextForLabel(Constant.languageId, "sos"));
        stops.setText(databaseHandler.getTextForLabel(Constant.languageId, "stops"));
        showMapstudent.setTypeface(avenir);
        onBoard.setTypeface(avenir);
        stops.setTypeface(avenir);
        sosBelow.setTypeface(avenir);
        detectedStudentOutOfTotal.setTypeface(avenir);
        totalNumberOfStudent.setTypeface(avenir);
        // This overwrites the localized "stops" label set above, so the header shows the saved
        // route and shift names.
        stops.setText(Helper.loadSavedPreferenceString("routeName", this) + " " + Helper.loadSavedPreferenceString("shiftName", this));

        mapViewLayout.setVisibility(View.GONE);
    }

    /**
     * Stopping a started trip: equal check-in and check-out counts lead straight to the stop
     * confirmation. Otherwise, on a pick-up route whose saved stopType is school, or when
     * isAllStopArrived returns 0, the driver is asked to check out the remaining students and stop
     * the trip (flag 1). Any other nonzero result shows the "sureAllStudentCheckedOut" prompt.
     * When the trip is not started, the start confirmation shows.
     */
    public void startStopBus() {
        String selectedRoute = Constant.SCHOOL_NAME + ", " + Constant.ROUTE_NAME + ", " + Constant.SHIFT_NAME;
        if (Helper.loadSavedPreferenceString("isBuStarted", this).equalsIgnoreCase("YES")) {
            if ((databaseHandler.checkInCount(Constant.ROUTE_ID)) == (databaseHandler.checkOutCount(Constant.ROUTE_ID))) {
                ConfirmationStopBus(selectedRoute);
            } else {
                List<StudentNotCheckedOut> kidNotCheckedOutList = databaseHandler.getAllStudentWhichAreNotCheckOut(Constant.ROUTE_ID);

                if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute) && Helper.loadSavedPreferenceInteger("stopType", this) == Constant.STOP_TYPE_SCHOOL) {

                    ConfirmationForCheckIngOutStudent(kidNotCheckedOutList, 1);
                } else if (databaseHandler.isAllStopArrived(Constant.ROUTE_ID) != 0) {
                    Helper.Confirmation(this, databaseHandler.getTextForLabel(Constant.languageId, "sureAllStudentCheckedOut"), 0, this);
                } else {
                    ConfirmationForCheckIngOutStudent(kidNotCheckedOutList, 1);
                }
            }
        } else {
            ConfirmationStartBus(selectedRoute);
        }
    }

    /**
     * Joins the route points into one polyline in the order the database returns them and aims the
     * camera at the first point at zoom 16. addStopMarker then animates to the first stop, and
     * that later animation replaces this one whenever stops exist.
     */
    private void drawRouteMap() {
        if (googleMap != null) {
            List<RouteLatLangServer> routeLatLangServerList = new ArrayList<>();
            routeLatLangServerList = databaseHandler.getAllRouteLatLang(Constant.ROUTE_ID);
            PolylineOptions rectLine = new PolylineOptions().width(15).color(
                    Color.parseColor("#555555"));
            // With no route points there is no line and no camera move here, but stop markers are
            // still added.
            if (routeLatLangServerList.size() > 0) {
                for (int i = 0; i < routeLatLangServerList.size(); i++) {
                    LatLng plottingPoint = new LatLng(
                            routeLatLangServerList.get(i).getRouteLatitude(), routeLatLangServerList.get(i).getRouteLogitude());
                    rectLine.add(plottingPoint);

                }
                googleMap.addPolyline(rectLine);

                LatLng plottingPoint = new LatLng(
                        routeLatLangServerList.get(0).getRouteLatitude(), routeLatLangServerList.get(0).getRouteLogitude());
                CameraPosition cameraPosition = new CameraPosition.Builder().target(plottingPoint).zoom(16).bearing(0).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            addStopMarker();
        } else {
            drawWhenMapReady = true;
        }
    }

    /**
     * Adds exactly one drawable to the marker list per stop, so marker.get(i) always lines up with
     * stop i. The pick-up and other branches choose the same pins. Depot and school pins carry no
     * text; every other stop is labelled with its list index. Example: depot, A, B, school gives
     * labels "", "1", "2", "". A route that starts with a regular stop labels it "0".
     */
    private void addStopMarker() {

        List<Integer> marker = new ArrayList<>();
        // Stops are read by the saved routeId preference, while the route line uses
        // Constant.ROUTE_ID.
        List<StopServer> stopServerList = databaseHandler.getAllStop(Helper.loadSavedPreferenceInteger("routeId", KidStop.this));
        if (stopServerList.size() > 0) {
            LatLng plottingPointFirst = new LatLng(
                    stopServerList.get(0).getStopLatitude(), stopServerList.get(0).getStopLongitude());

            CameraPosition cameraPosition = new CameraPosition.Builder().target(plottingPointFirst).zoom(16).bearing(0).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            for (int i = 0; i < stopServerList.size(); i++) {
                LatLng plottingPoint = new LatLng(
                        stopServerList.get(i).getStopLatitude(), stopServerList.get(i).getStopLongitude());
                BitmapDescriptor mStopBitmapDescriptor=null;
                if (Helper.loadSavedPreferenceString("routeType", this).equalsIgnoreCase(Constant.pickUpRoute)) {
                    if (stopServerList.get(i).getStopType() == Constant.STOP_TYPE_DEPO) {
                        marker.add(R.drawable.depo);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(i), "", "#fc3600"));

                    } else if (stopServerList.get(i).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        marker.add(R.drawable.school_pin);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(i), "", "#fc3600"));


                    } else {
                        marker.add(R.drawable.stoppin);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(i), i + "", "#ffffff"));
                    }
                } else {
                    if (stopServerList.get(i).getStopType() == Constant.STOP_TYPE_DEPO) {
                        marker.add(R.drawable.depo);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(i), "", "#fc3600"));
                    } else if (stopServerList.get(i).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                        marker.add(R.drawable.school_pin);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(i), "", "#fc3600"));

                    } else {
                        marker.add(R.drawable.stoppin);
                        mStopBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(marker.get(i), i + "", "#ffffff"));
                    }
                }
                Drawable driver = getResources().getDrawable(marker.get(i));
                driver.setBounds(-driver.getIntrinsicWidth() / 2, -driver.getIntrinsicHeight(),
                        driver.getIntrinsicWidth() / 2, 0);
                // The title shows the stop name when the marker is tapped.
                googleMap.addMarker(new MarkerOptions()
                        .title(stopServerList.get(i).getStopName())
                        .position(plottingPoint).icon(mStopBitmapDescriptor));
            }

        }
    }

    /**
     * Flips between the two views and saves the choice as "list" or "map", which onCreate reads on
     * the next launch. Any saved value other than list or default counts as map, so the first tap
     * from an unknown value switches to the list.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void viewOnCLick() {
        if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", KidStop.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", this))) {

            if (!Helper.loadSavedPreferenceString("view", this).equalsIgnoreCase("list") && !Helper.loadSavedPreferenceString("view", this).equalsIgnoreCase("default")) {
                Helper.savePreferenceString("view", "list", this);
                studentViewLayout.setVisibility(View.VISIBLE);
                mapViewLayout.setVisibility(View.GONE);

                showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "mapview"));
                showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gps, 0, 0, 0);
            } else {
                Helper.savePreferenceString("view", "map", this);
                studentViewLayout.setVisibility(View.GONE);
                mapViewLayout.setVisibility(View.VISIBLE);
                showMapstudent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.listicon, 0, 0, 0);
                showMapstudent.setText(databaseHandler.getTextForLabel(Constant.languageId, "students"));

            }

        } else {
            Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId,"stopbus"));

        }

    }

    /**
     * autoBusStart is saved as 1 before StartBus runs.
     */
    public void onStartTrip() {
        Helper.savePreferenceInteger("autoBusStart", 1, KidStop.this);
        new StartBus(KidStop.this, KidStop.this).execute();

    }

    /**
     * Runs on every resume. startService on a service that is already running delivers another
     * start command rather than a second instance.
     */
    public void checkService() {
        startService(new Intent(this, PushLocation.class));
        startService(new Intent(this, StudentDetection.class));
    }

    /**
     * The Runnable is a Thread subclass but is never started; the Handler runs it on the main
     * thread, as setAdapter requires. Each resume builds fresh adapters, so the lists reload from
     * current data.
     */
    private void showAdapter() {
        Handler adapterhandler = new Handler();
        Runnable running = new Thread() {
            @Override
            public void run() {
                StudentAdapter studentAdapter = new StudentAdapter(KidStop.this);
                studentListView.setAdapter(studentAdapter);
                StopAdapter stopAdapter = new StopAdapter(KidStop.this);
                stopListView.setAdapter(stopAdapter);

            }
        };
        adapterhandler.postDelayed(running, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constant.activity and context are repointed here so that code elsewhere reaches the
        // screen in front.
        isActivityRunning=true;
        showAdapter();
        checkService();
        Constant.activity=this;
        Constant.context=this;
        mapView.onResume();
        Helper.savePreferenceString("openActivity","KidStop",KidStop.this);
        // Added on the first resume only; back, callHome and onDestroy remove it.
        if (!Constant.opendActivity.contains(this)) {
            Constant.opendActivity.add(this);
        }
        // One-shot flag; checkIfDataRemaining clears it before checking, so the check runs once
        // per time the flag is set.
        if(Constant.isSendingTrue){
            checkIfDataRemaining();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning=false;
        mapView.onPause();
    }

    /**
     * The prompt text comes from the "stopTripMsg" label with its school, route and shift
     * placeholders filled in. replaceAll treats a '$' or '\' in those names as replacement syntax
     * rather than plain text. The window size and dim are applied after show(), once the dialog
     * window exists.
     */
    private void ConfirmationStopBus(String selectedRoute) {


        dialogPreview = new Dialog(KidStop.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview
                .findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview
                .findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview
                .findViewById(R.id.cancel_text);
        headerText.setTextSize(30);
        String info = databaseHandler.getTextForLabel(Constant.languageId, "stopTripMsg");
        info = info.replaceAll("@schoolName", Constant.SCHOOL_NAME);
        info = info.replaceAll("@routeName", Constant.ROUTE_NAME);
        info = info.replaceAll("@shiftName", Constant.SHIFT_NAME);
        headerText.setText(info);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();


            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a network, the services stop and isStopBusClicked is saved first. On a
                // pick-up route the detected students are checked in. StopTrip (flag 1) runs 200
                // ms later. Without a network nothing changes except an alert. The dialog closes
                // either way.
                if (Helper.isNetworkAvailable(KidStop.this)) {
                    Helper.stopServiceBoth(KidStop.this);
                    Helper.savePreferenceString("isStopBusClicked", "YES",  KidStop.this);
                    if (databaseHandler.getDetectedStudent(Helper.loadSavedPreferenceInteger("routeId",  KidStop.this)).size() > 0
                            && Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                        Helper.callCheckInService(KidStop.this);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            new StopTrip(activity, context, 1).execute();
                        }
                    }, 200);


                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, KidStop.this);

                }
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }
    /**
     * Unlike the other two dialogs, this one first dismisses any dialog still held in
     * dialogPreview.
     */
    private void ConfirmationStartBus(String selectedRoute) {
        if(dialogPreview!=null){
            dialogPreview.dismiss();
        }

        dialogPreview = new Dialog(KidStop.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview
                .findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview
                .findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview
                .findViewById(R.id.cancel_text);
       headerText.setTextSize(30);
        String info = databaseHandler.getTextForLabel(Constant.languageId, "startTripMsg");
        info = info.replaceAll("@schoolName", Constant.SCHOOL_NAME);
        info = info.replaceAll("@routeName", Constant.ROUTE_NAME);
        info = info.replaceAll("@shiftName", Constant.SHIFT_NAME);
        headerText.setText(info);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));

        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPreview.dismiss();

            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trip starts only with a network connection; otherwise an alert shows, and
                // the dialog closes either way.
                if (Helper.isNetworkAvailable(KidStop.this)) {
                    onStartTrip();

                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, KidStop.this);


                }
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }
    private void ConfirmationForCheckIngOutStudent(final List<StudentNotCheckedOut> kidNotCheckedOutList, final int stopTripOrNot) {
        dialogPreview = new Dialog(KidStop.this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview
                .findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);

        TextView deleteText = (TextView) dialogPreview
                .findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview
                .findViewById(R.id.cancel_text);
        headerText.setTextSize(30);
        String info = databaseHandler.getTextForLabel(Constant.languageId, "confirmStudentCheckout");
        info = info.replaceAll("@numberOfKids", kidNotCheckedOutList.size() + "");
        headerText.setText(info);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPreview.dismiss();


            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper.isNetworkAvailable(KidStop.this)) {
                    if (stopTripOrNot == 1) {
                        Helper.stopServiceBoth(KidStop.this);
                        Helper.savePreferenceString("isStopBusClicked", "YES",  KidStop.this);
                    } else {
                        Helper.setStudentAdapter(KidStop.context);
                    }
                    LastStopCheckOut lastStopCheckOut = new LastStopCheckOut(KidStop.this, KidStop.this, kidNotCheckedOutList, stopTripOrNot);
                    lastStopCheckOut.execute();
                } else {
                    Helper.Confirmation(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, KidStop.this);
                }
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }


    /**
     * super is never called, so back never closes the screen by itself; it leaves only through
     * callHome.
     */
    @Override
    public void onBackPressed() {
        // Back does nothing while the trip is started.
        if(!Helper.loadSavedPreferenceString("isBuStarted", this).equalsIgnoreCase("YES")){
            Constant.opendActivity.remove(this);
            callHome();
        }
    }

    /**
     * Opens Home with timerStatus false, then drops this screen from the open-activity list and
     * finishes it.
     */
    public void callHome() {
        Intent intent = new Intent(KidStop.this, Home.class);
        intent.putExtra("timerStatus", false);
        startActivity(intent);
        Constant.opendActivity.remove(this);
        finish();
    }
    /**
     * Moves the marker linearly from its current spot to toPosition over 2000 ms, stepping about
     * every 16 ms, with the camera following each step. Example: 500 ms in, t = 0.25, so the
     * position is 0.25 of the target plus 0.75 of the start. At t = 1 the marker is hidden or
     * shown according to hideMarker. The map must already be ready.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) {

        final android.os.Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start position goes through the screen projection and back, so it is the marker
        // position as the current projection resolves it.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)), 100, null);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });

    }

    /**
     * Decodes the pin image and copies it as a mutable ARGB_8888 bitmap, because a Canvas can draw
     * only on a mutable bitmap. The text is centre-aligned at x = width - 14 and sits a little
     * above the middle.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text, String textColor) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(textColor));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(this, 20));
        paint.setTypeface(Typeface.create(avenir, Typeface.BOLD));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        //If the text is bigger than the canvas , reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 5))
            paint.setTextSize(convertToPixels(this, 13));

        //Calculate the positions
        int xPos = (canvas.getWidth() - 14);

        //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
        int yPos = (int) ((canvas.getHeight() / 2.7) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }

    /**
     * Scales dp by display density and rounds to the nearest whole pixel. Example: at density 1.5,
     * 20 dp gives 30 + 0.5 = 30.5, which truncates to 30.
     */
    private float convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f);
    }

    /**
     * Tries the Dutch locale (nl, NL) first. If its data is missing or unsupported it falls back
     * to US English; otherwise it sets Dutch again. Both paths use normal rate and pitch. Other
     * status values are ignored, and an ERROR status shows the "ttsFailed" alert.
     */
    @Override
    public void onInit(int initStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (initStatus == TextToSpeech.SUCCESS) {
                    int result = myTTS.setLanguage(new Locale("nl", "NL"));
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        myTTS.setLanguage(Locale.US);
                        myTTS.setSpeechRate(1.0f);
                        myTTS.setPitch(1.0f);
                    } else{
                        myTTS.setLanguage(new Locale("nl", "NL"));
                        myTTS.setSpeechRate(1.0f);
                        myTTS.setPitch(1.0f);
                    }

                } else if (initStatus == TextToSpeech.ERROR) {
                    Helper.showCustomAlertForInternet(KidStop.this, databaseHandler.getTextForLabel(Constant.languageId, "ttsFailed"));
                }
            }
        }).start();

    }
    /**
     * Only a passing check creates the engine, with the application context; onInit follows.
     * Otherwise the platform's voice-data installer opens and myTTS stays null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                myTTS = new TextToSpeech(getApplicationContext(), this);
            } else {
                Intent installTTSIntent = new Intent();
                installTTSIntent
                        .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }

    }
    /**
     * Posted to the main thread. QUEUE_ADD keeps calls in order, and each phrase is followed by a
     * silent gap of voiceCalloutDelay ms. Any other failure to speak is swallowed, so callers
     * never see an exception.
     */
    public void speakWords(final String speech) {
        Handler h = new Handler();

        Runnable t = new Thread() {
            @Override
            @TargetApi(21)
            public void run() {
                if (myTTS != null) {
                    try {
                        myTTS.speak(speech, TextToSpeech.QUEUE_ADD,  null);
                        try {
                            myTTS.playSilentUtterance(Helper.loadSavedPreferenceInteger("voiceCalloutDelay",  KidStop.this), TextToSpeech.QUEUE_ADD, null);
                        } catch (NoSuchMethodError e) {
                            // playSilentUtterance is missing on older platforms; the pause is skipped.
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };

        h.postDelayed(t, 1);
    }


    /**
     * Tears down in this order: it releases the map view, clears the shared PushLocation marker,
     * shuts down speech, stops both services, unregisters the two receivers and leaves the
     * open-activity list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if(PushLocation.marker!=null){
            PushLocation.marker=null;
        }
        if(myTTS!=null) {
            myTTS.shutdown();
        }
        Helper.stopServiceBoth(this);
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiverCheckout);
        Constant.opendActivity.remove(this);

    }

    private void routeMap() {
        Handler h = new Handler();
        // Same main-thread posting as in showAdapter; at this point onMapReady may not have run
        // yet, and then it draws.
        Runnable t = new Thread() {
            @Override
            public void run() {
                drawRouteMap();
            }
        };
        h.postDelayed(t, 1);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Looks for students that were detected but not yet sent, by the saved routeId; finding any
     * starts the check-in service.
     */
    private void checkIfDataRemaining(){
        Constant.isSendingTrue=false;

        List<ChildInfo> childInfoList=databaseHandler.getDetectedStudentInCrashOrKilled(Helper.loadSavedPreferenceInteger("routeId",this));
        if(childInfoList.size()>0){
            Helper.callCheckInService(this);
        }
    }
    /**
     * Runs MapsInitializer on a background thread and passes any exception to
     * Helper.HandleException.
     */
    private void mapIntialize() {
        Runnable initMap = new Runnable() {
            @Override
            public void run() {
                try {
                    MapsInitializer.initialize(KidStop.this);
                } catch (Exception e) {
                    Helper.HandleException(e, KidStop.this);
                }
            }


        };
        new Thread(initMap).start();


    }

    /**
     * The parameter shadows the static field, so the static field is assigned through the class
     * name. setMyLocationEnabled requires a granted location permission. A draw that was deferred
     * while the map was loading happens here, once.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        KidStop.googleMap = googleMap;

        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setMyLocationEnabled(true);
        if (drawWhenMapReady) {
            drawWhenMapReady = false;
            drawRouteMap();
        }
    }

    /**
     * Forwards the low-memory call so the MapView can release its caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


}
