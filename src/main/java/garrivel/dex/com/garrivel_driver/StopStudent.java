/*
 * Shows one route's stops as an expandable list, with the students of each stop beneath it, and
 * gives the driver controls to start or stop the trip, send an SOS and check students in or out by
 * hand. Stops come from databaseHandler for Constant.ROUTE_ID, and addAllStudentToList fills
 * studentListParent keyed by stop number. StopStudentAdapter reads that map and the stopList
 * field, so every refresh rebuilds both and then notifies the adapter. State is shared through
 * Constant fields and saved preferences such as "isBuStarted", "stopId", "stopType",
 * "stopPosition" and "speed". Five broadcast receivers are registered in onCreate and unregistered
 * in onDestroy; they let background code change the trip status, refresh the list or show the
 * arrival delay. A manual check runs from a long-press on a student card, through the speed gate,
 * pickUpDate or dropOffUpDate and a confirmation dialog, to a database update followed by a list
 * refresh and the check-in service.
 */
package garrivel.dex.com.garrivel_driver;

import Asyntask.LastStopCheckOut;
import Asyntask.NewStopStudentAsyncTask;
import Asyntask.SosAsyncTask;
import Asyntask.StartBus;
import Asyntask.StopTrip;

import Model.ChildInfo;
import Model.ParentInfo;
import Model.StopServer;
import Model.StudentNotCheckedOut;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements TextToSpeech.OnInitListener so that the speech engine reports back through onInit
 * once it has finished initialising.
 */
public class StopStudent extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Static flag that is true from onResume until onPause or onStop, so code outside this
     * activity can tell whether the stop list is in the foreground.
     */
    public static boolean isStopStudentRunning = false;
    public TextView busStatus;
    public TextView home;

    /**
     * Used only inside onInit to set language, rate and pitch, so it must refer to a created
     * engine by the time the engine calls back.
     */
    public TextToSpeech myTTS;
    /**
     * Hidden in setHeading and made visible only when the arrival-time broadcast delivers a delay
     * or early text.
     */
    public TextView timeDelay;
    public TextView routeNames;
    SlidingDrawer simpleSlidingDrawer;
    TextView putAllRecord;
    FloatingActionButton floatingActionButton;
    ExpandableListView expandListView;
    Typeface avenir;
    Dialog dialogPreviewNew;
    ImageView handle;
    /**
     * Reloaded on every addAllStudentToList call; the adapter's group methods read this field
     * rather than their own reference, so reassigning it here changes what the list shows.
     */
    List<StopServer> stopList = null;
    StopStudentAdapter stopStudentAdapter;
    /**
     * Group index of the stop that is currently expanded, or -1 when none has been expanded yet;
     * onGroupExpanded uses it to keep only one stop open.
     */
    int lastGroupOpened = -1;
    public int MY_DATA_CHECK_CODE = 0;
    /**
     * One field shared by the start, stop, check-in/out and bulk checkout dialogs; some of them
     * dismiss the previous dialog before replacing it.
     */
    Dialog dialogPreview = null;
    /**
     * Header text size for the confirmation dialogs; the bulk checkout dialog sets its own size of
     * 30 instead.
     */
    float messageTextSize = 18;
    DatabaseHandler databaseHandler;
    /**
     * Maps a stop number to the students shown under that stop. The adapter holds this same map,
     * so the puts in addAllStudentToList update the list in place without creating a new adapter.
     */
    private HashMap<Integer, List<ChildInfo>> studentListParent = new HashMap<>();
    /**
     * Set from the long-pressed student card with trailing spaces removed, and read later by
     * ConfirmationInCaseDifferentStop to build its message.
     */
    String studentNameOnOff;
    /**
     * Redraws the start/stop icon and the home button from the saved "isBuStarted" preference
     * whenever another component broadcasts a trip status change.
     */
    private BroadcastReceiver broadcastReceiverForTripStatusChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeTripStatus();
        }
    };
    /**
     * When the trip is stopped elsewhere, shows the home button and the stop icon, then opens Home
     * and finishes this activity so it does not stay on the back stack.
     */
    private BroadcastReceiver broadcastReceiverForStopTripStatusChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            home.setVisibility(View.VISIBLE);
            busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30_2, 0);

            Intent intent1 = new Intent(StopStudent.this, Home.class);
            startActivity(intent1);
            finish();
        }
    };

    /**
     * Starts the trip exactly as if the driver had confirmed the start dialog, but with no network
     * check.
     */
    private BroadcastReceiver broadcastReceiverStartTrip = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStartTrip();
        }
    };
    /**
     * Refreshes with calledFrom 1, so the list also scrolls to and expands the stop saved as
     * "stopPosition".
     */
    private BroadcastReceiver broadcastReceiverRefreshList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addAllStudentToList(1);
        }
    };

    /**
     * Shows the text from the "timeDelay" extra; it is red when "delayOrEarly" equals "Delay" (any
     * letter case) and green for any other value, so an early arrival is shown in green.
     */
    private BroadcastReceiver broadcastReceiverStopArrivalTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            timeDelay.setText(intent.getStringExtra("timeDelay"));
            timeDelay.setVisibility(View.VISIBLE);
            if (intent.getStringExtra("delayOrEarly").equalsIgnoreCase("Delay")) {
                timeDelay.setTextColor(Color.parseColor("#FF0000"));
            } else {
                timeDelay.setTextColor(Color.parseColor("#0ddf65"));
            }
        }
    };

    /**
     * The order of steps matters: the language id must be loaded before any label lookup, the
     * typeface before setHeading, and the stop and student data before the adapter is created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this, false);
        setContentView(R.layout.stopstudent);
        Constant.languageId = Helper.loadSavedPreferenceInteger("languageId", StopStudent.this);
        // Publishes this activity and context through Constant so that helper and async code can
        // reach the current screen.
        Constant.activity = StopStudent.this;
        Constant.context = this;
        simpleSlidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
        databaseHandler = Helper.getDataBaseHandlerObject(this);
        expandListView = (ExpandableListView) findViewById(R.id.stopStudentList);
        TextView sosMobile = (TextView) findViewById(R.id.sosMobileButton);
        TextView onBoardMobile = (TextView) findViewById(R.id.onBoardMobileButton);
        TextView mapMobile = (TextView) findViewById(R.id.mapMobileButton);
        putAllRecord = (TextView) findViewById(R.id.sumAllStudent);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fabOnBoardButton);

        // Must be created before setHeading, which applies this typeface to every header view.
        avenir = Typeface.createFromAsset(getAssets(), "Avenir-Book.otf");
        setHeading();
        stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);


        // Only logs each stop's time to standard output.
        for (int i = 0; i < stopList.size(); i++) {
            System.out.println("Time : " + stopList.get(i).getStopTime());
        }
        // calledFrom 0 fills the map and the counter without scrolling or expanding, since no
        // adapter exists yet.
        addAllStudentToList(0);

        // The adapter is created only when there are stops and student entries. If either is
        // empty, no adapter is ever set for this instance, and the guard in onResume then skips
        // later refreshes as well.
        if (stopList.size() > 0 && studentListParent.size() > 0) {
            stopStudentAdapter = new StopStudentAdapter(this, stopList, studentListParent);
            expandListView.setAdapter(stopStudentAdapter);
            expandListInDropOffAtSchool();
        }

        // Each receiver listens on its own action string; all five are unregistered in onDestroy.
        Helper.registerAppReceiver(this, broadcastReceiverForTripStatusChange, "broadcastReceiverForTripStatusChange");
        Helper.registerAppReceiver(this, broadcastReceiverForStopTripStatusChange, "broadcastReceiverForStopTripStatusChange");
        Helper.registerAppReceiver(this, broadcastReceiverStartTrip, "broadcastReceiverStartTrip");
        Helper.registerAppReceiver(this, broadcastReceiverRefreshList, "broadcastReceiverRefreshList");
        Helper.registerAppReceiver(this, broadcastReceiverStopArrivalTime, "broadcastReceiverStopArrivalTime");
        Helper.onBluetooth();
        // Calls this class's no-argument startService, which launches the location upload and
        // student detection services.
        startService();
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callOnBoardMobile();
            }
        });

        showNewStudentInRoute();  // Checks whether any new student was added to the route

        // The handle image follows the drawer state: one image while open and another while
        // closed.
        handle = (ImageView) findViewById(R.id.slideButton);
        simpleSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                handle.setImageResource(R.drawable.open);
            }

        });

        simpleSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                handle.setImageResource(R.drawable.closed);
            }
        });


        // SOS is allowed only while the saved "speed" is below the integer "speedCheck" threshold
        // and the trip has started. For example, a speed of 3.5 with a threshold of 5 passes,
        // while 5 or more shows the "stopbus" message. The "speed" preference must hold a numeric
        // string for parseDouble to succeed.
        sosMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", StopStudent.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", StopStudent.this))) {
                    if (Helper.loadSavedPreferenceString("isBuStarted", StopStudent.this).equalsIgnoreCase("YES")) {
                        SosAsyncTask sosAsyncTask = new SosAsyncTask(StopStudent.this, StopStudent.this);
                        sosAsyncTask.execute();
                    } else {
                        Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "startTripFirst"));
                    }
                } else {
                    Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
                }


            }
        });

        // Both this button and the floating action button lead to the same on-board screen through
        // callOnBoardMobile.
        onBoardMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callOnBoardMobile();
            }
        });

        mapMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StopStudent.this, MobileMap.class);
                startActivity(intent);
            }
        });
    }

    private void callOnBoardMobile() {
        Intent intent = new Intent(StopStudent.this, OnBoardMobile.class);
        startActivity(intent);
    }

    /**
     * For each stop, picks the query that fills its map entry. On a pick-up route, school stops
     * get every student of that school on the route and other stops get the students assigned to
     * that stop. On a drop-off route, the stop whose id matches the saved "stopId" instead gets
     * the students not yet checked out there plus those marked as arrived early. calledFrom 1
     * scrolls to and expands the saved stop; 0 and 2 only refresh. Two stops with the same stop
     * number would share one map entry, and the later stop in the list wins.
     */
    private void addAllStudentToList(int calledFrom) {
        List<ChildInfo> childInfoList = new ArrayList<>();
        // Reloaded so that the adapter, which reads this field, picks up changed arrival flags and
        // stop order.
        stopList = databaseHandler.getAllStop(Constant.ROUTE_ID);
        for (int i = 0; i < stopList.size(); i++) {
            if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                if (stopList.get(i).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                    studentListParent.put(stopList.get(i).getStopNumber(), databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID, stopList.get(i).getStopSchoolId()));
                } else {
                    studentListParent.put(stopList.get(i).getStopNumber(), databaseHandler.getAllChildInfoByStop(Constant.ROUTE_ID, stopList.get(i).getStopId()));
                }
            } else {
                if (stopList.get(i).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                    studentListParent.put(stopList.get(i).getStopNumber(), databaseHandler.getAllStudentOfSchool(Constant.ROUTE_ID, stopList.get(i).getStopSchoolId()));
                } else {
                    if (Helper.loadSavedPreferenceInteger("stopId", StopStudent.this) == stopList.get(i).getStopId()) {
                        studentListParent.put(stopList.get(i).getStopNumber(), databaseHandler.getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(Constant.ROUTE_ID, Helper.loadSavedPreferenceInteger("stopId", StopStudent.this)));
                    } else {
                        studentListParent.put(stopList.get(i).getStopNumber(), databaseHandler.getAllChildInfoByStop(Constant.ROUTE_ID, stopList.get(i).getStopId()));
                    }
                }
            }

        }
        // No adapter exists when onCreate found no data, so the refresh then only updates the map
        // and the counter.
        if (stopStudentAdapter != null) {
            stopStudentAdapter.notifyDataSetChanged();
        }
        // "stopPosition" is used as a group index here, so it has to be a valid position in
        // stopList for the selection and expansion to work.
        if (calledFrom == 1) {
            expandListView.setSelection(Helper.loadSavedPreferenceInteger("stopPosition", this));
            expandListView.expandGroup(Helper.loadSavedPreferenceInteger("stopPosition", this));

        }
        // Shows checked-in students over all students on the route; for example, 7 checked in out
        // of 20 gives "7/20".
        putAllRecord.setText(databaseHandler.getTotalStudentCheckedInOnly(Constant.ROUTE_ID) + "/" + databaseHandler.getAllChildInfo(Constant.ROUTE_ID).size());
    }


    /**
     * Builds the custom toolbar and assigns home, timeDelay, routeNames and busStatus. These
     * fields must be set before changeTripStatus runs and before any receiver fires, which
     * onCreate ensures by calling this method before registering the receivers.
     */
    private void setHeading() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar.
        mToolbar.setPadding(0, Helper.getStatusBarHeight(this), 0, 0);
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.keyheadernew, null);
        getSupportActionBar().setCustomView(mCustomView);

        mActionBar.setCustomView(mCustomView);

        home = (TextView) mCustomView.findViewById(R.id.home);
        timeDelay = (TextView) mCustomView.findViewById(R.id.timedelay);
        routeNames = (TextView) mCustomView.findViewById(R.id.routename);
        TextView version = (TextView) mCustomView.findViewById(R.id.version);
        busStatus = (TextView) mCustomView.findViewById(R.id.startbus);
        RelativeLayout headerBackground = (RelativeLayout) mCustomView.findViewById(R.id.stopStudentHeaderBackgroundColor);

        version.setTypeface(avenir);
        timeDelay.setTypeface(avenir);
        busStatus.setTypeface(avenir);
        home.setTypeface(avenir);
        routeNames.setTypeface(avenir);
        // The small version label actually shows the route name stored in preferences, at 12 sp.
        version.setText(Helper.loadSavedPreferenceString("routeName", this));
        version.setTextSize(12);
        timeDelay.setVisibility(View.GONE);
        // A fixed styled title, rendered as coloured and italic spans through Html.fromHtml.
        String text = "<font color=#fc3600><i>ez</i></font> <font color=#fc3600> enRoute</font>";
        routeNames.setText(Html.fromHtml(text));
        // On tablets the header gets a translucent dark background with white text; on other
        // devices it gets a light background with grey text.
        if (Helper.isTablet(this)) {
            headerBackground.setBackgroundColor(Color.parseColor("#80000000"));
            version.setTextColor(Color.parseColor("#ffffff"));
        } else {
            headerBackground.setBackgroundColor(Color.parseColor("#fafafa"));
            version.setTextColor(Color.parseColor("#888888"));
        }
        // Needs home and busStatus, which were assigned just above.
        changeTripStatus();
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callHome();
            }
        });
        // Starting or stopping the trip uses the same speed gate as SOS; at or above the threshold
        // only the "stopbus" confirmation is shown.
        busStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", StopStudent.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", StopStudent.this))) {
                    startStopBus();
                } else {
                    Helper.Confirmation(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "stopbus"), 0, StopStudent.this);
                }
            }
        });

        // The custom view has a Toolbar parent only after setCustomView; clearing its insets lets
        // the custom header use the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }


    /**
     * Finishes this activity after opening Home, so Back from Home does not return to this list.
     */
    private void callHome() {
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();
    }

    /**
     * The language setup runs on a new thread. On success it tries Dutch (Netherlands) and falls
     * back to US English if the language data is missing or unsupported, and in both cases sets
     * normal rate and pitch of 1. On ERROR it shows the "ttsFailed" alert; other status values do
     * nothing.
     */
    @Override
    public void onInit(int initStatus) {
        final int initStatusFinal = initStatus;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (initStatusFinal == TextToSpeech.SUCCESS) {
                    int result = myTTS.setLanguage(new Locale("nl", "NL"));

                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        myTTS.setLanguage(Locale.US);
                        myTTS.setSpeechRate(1);
                        myTTS.setPitch(1);
                    } else {
                        myTTS.setLanguage(new Locale("nl", "NL"));
                        myTTS.setSpeechRate(1);
                        myTTS.setPitch(1);
                    }

                } else if (initStatusFinal == TextToSpeech.ERROR) {
                    Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "ttsFailed"));
                }

            }
        }).start();
    }

    /**
     * Only the exact value "NO" (any letter case) shows the start icon and the home button; any
     * other value, including an unset one, is treated as a running trip with the stop icon and no
     * home button.
     */
    private void changeTripStatus() {
        if (Helper.loadSavedPreferenceString("isBuStarted", this).equalsIgnoreCase("NO")) {
            busStatus.setPadding(0, 0, 20, 0);
            home.setVisibility(View.VISIBLE);
            busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.start_drive_30_2, 0);

        } else {
            busStatus.setPadding(0, 0, 20, 0);
            home.setVisibility(View.GONE);
            busStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_bus_30_2, 0);

        }
    }

    /**
     * While the trip runs, equal check-in and check-out counts lead straight to the stop
     * confirmation. Otherwise a pick-up route standing at a school stop, or any route where
     * isAllStopArrived returns 0, offers to check out the remaining students and stop (flag 1); in
     * other cases only the "sureAllStudentCheckedOut" notice is shown. When the trip is not
     * running, the start confirmation is shown instead.
     */
    public void startStopBus() {
        String selectedRoute = Constant.SCHOOL_NAME + ", " + Constant.ROUTE_NAME + ", " + Constant.SHIFT_NAME;
        if (Helper.loadSavedPreferenceString("isBuStarted", this).equalsIgnoreCase("YES")) {
            if (databaseHandler.checkInCount(Constant.ROUTE_ID) == databaseHandler.checkOutCount(Constant.ROUTE_ID)) {
                ConfirmationStopBus(selectedRoute);
            } else {
                List<StudentNotCheckedOut> listOfStudentNotCheckOut = databaseHandler.getAllStudentWhichAreNotCheckOut(Constant.ROUTE_ID);
                if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute) && Helper.loadSavedPreferenceInteger("stopType", this) == Constant.STOP_TYPE_SCHOOL) {
                    ConfirmationForCheckIngOutStudent(listOfStudentNotCheckOut, 1);
                } else {
                    if (databaseHandler.isAllStopArrived(Constant.ROUTE_ID) == 0) {
                        ConfirmationForCheckIngOutStudent(listOfStudentNotCheckOut, 1);
                    } else {
                        Helper.Confirmation(this, databaseHandler.getTextForLabel(Constant.languageId, "sureAllStudentCheckedOut"), 0, this);
                    }
                }

            }

        } else {
            ConfirmationStartBus(selectedRoute);
        }
    }

    private void ConfirmationStartBus(String selectedRoute) {
        // Dismisses any earlier dialog held in the shared field so that two confirmation dialogs
        // are not stacked.
        if (dialogPreview != null) {
            dialogPreview.dismiss();
        }
        dialogPreview = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        final TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        // The @schoolName, @routeName and @shiftName placeholders are filled from Constant;
        // replaceAll treats both arguments as regex and replacement syntax.
        String info = databaseHandler.getTextForLabel(Constant.languageId, "startTripMsg");
        info = info.replaceAll("@schoolName", Constant.SCHOOL_NAME);
        info = info.replaceAll("@routeName", Constant.ROUTE_NAME);
        info = info.replaceAll("@shiftName", Constant.SHIFT_NAME);
        headerText.setText(info);
        headerText.setTextSize(messageTextSize);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPreview.dismiss();
            }
        });

        // Starts the trip only when a network is available; otherwise it shows the connection
        // message. The dialog is closed in both cases.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Helper.isNetworkAvailable(StopStudent.this)) {
                    onStartTrip();
                } else {
                    Helper.Confirmation(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, StopStudent.this);
                }
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        // The layout params are applied after show, so the window takes full width, wraps its
        // height and dims the background by 0.8.
        dialogPreview.getWindow().setAttributes(lp);
    }

    /**
     * Marks "autoBusStart" as 1 before running StartBus; this method is called both from the
     * confirm button and from the start-trip broadcast.
     */
    public void onStartTrip() {
        Helper.savePreferenceInteger("autoBusStart", 1, StopStudent.this);
        new StartBus(this, this).execute();
    }

    /**
     * Unlike the start dialog, this one does not dismiss an earlier dialog in the shared field
     * before replacing it.
     */
    private void ConfirmationStopBus(String selectedRoute) {
        dialogPreview = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        final TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);


        String info = databaseHandler.getTextForLabel(Constant.languageId, "stopTripMsg");
        info = info.replaceAll("@schoolName", Constant.SCHOOL_NAME);
        info = info.replaceAll("@routeName", Constant.ROUTE_NAME);
        info = info.replaceAll("@shiftName", Constant.SHIFT_NAME);
        headerText.setText(info);
        headerText.setTextSize(messageTextSize);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPreview.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a network, it stops both services and records "isStopBusClicked" as YES
                // before StopTrip runs. On a pick-up route it first calls the check-in service
                // when students have been detected. The value 1 passed to StopTrip is the same
                // flag the bulk checkout uses to mean that the trip is ending.
                if (Helper.isNetworkAvailable(StopStudent.this)) {
                    Helper.stopServiceBoth(StopStudent.this);
                    Helper.savePreferenceString("isStopBusClicked", "YES", StopStudent.this);

                    if (databaseHandler.getDetectedStudent(Constant.ROUTE_ID).size() > 0) {
                        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                            Helper.callCheckInService(StopStudent.this);
                        }
                    }
                    new StopTrip(StopStudent.this, StopStudent.this, 1).execute();
                } else {
                    Helper.Confirmation(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, StopStudent.this);
                }
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }


    /**
     * On a pick-up route, students board at ordinary stops, so those stops allow both check-in and
     * check-out, while a school stop allows check-out only.
     */
    protected void pickUpDate(int studentId, String pickUpTime, String studentName, String beaconId, String dropOffTime, int stopId) {

        if (Helper.loadSavedPreferenceInteger("stopType", this) != Constant.STOP_TYPE_SCHOOL) {
            studentCheckInCheckOutManually(studentId, pickUpTime, studentName, beaconId, dropOffTime, stopId);
        } else {
            studentCheckOutManual(studentId, pickUpTime, studentName, beaconId, dropOffTime, stopId);
        }
    }


    /**
     * The reverse of pickUpDate for drop-off routes: the school stop is where students board, so
     * it allows both actions, and every other stop allows check-out only.
     */
    protected void dropOffUpDate(int studentId, String pickUpTime, String studentName, String beaconId, String dropOffTime, int stopId) {
        if (Helper.loadSavedPreferenceInteger("stopType", this) == Constant.STOP_TYPE_SCHOOL) {
            studentCheckInCheckOutManually(studentId, pickUpTime, studentName, beaconId, dropOffTime, stopId);

        } else {
            studentCheckOutManual(studentId, pickUpTime, studentName, beaconId, dropOffTime, stopId);

        }
    }

    private void studentCheckInCheckOutManually(int studentId, String pickUpTime, String studentName, String beaconId, String dropOffTime, int stopId) {
        if (pickUpTime.equalsIgnoreCase(Constant.studentNotCheckedIn)) {
            String text = this.databaseHandler.getTextForLabel(Constant.languageId, "boardingTheBus").replaceAll("@studentName", studentName);
            confirmationForCheckInCheckOut(studentId, beaconId, "checkIn", text, stopId);
        } else if (dropOffTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
            String text = this.databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", studentName);
            confirmationForCheckInCheckOut(studentId, beaconId, "checkOut", text, stopId);
        } else {
            Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "already_off_boarded"));
        }
    }

    /**
     * On Yes, it takes the last uploaded location and refuses the action without one. A check-in
     * writes the pick-up time in manual mode with the coordinates. A check-out goes straight to
     * checkOut on a pick-up route at a school stop, or on a drop-off route when the student's stop
     * is the saved current stop; every other case asks again through
     * ConfirmationInCaseDifferentStop.
     */
    protected void confirmationForCheckInCheckOut(int studentId, String beaconId, String type, String text, int stopId) {
        if (dialogPreview != null) {
            dialogPreview.dismiss();
        }
        dialogPreview = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        final TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        headerText.setTextSize(messageTextSize);
        headerText.setText(text);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPreview.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The location is read at confirmation time, not when the dialog opened, so it
                // reflects where the bus is when the driver taps Yes.
                Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StopStudent.this);

                if (type.equalsIgnoreCase("checkIn")) {
                    if (location != null) {
                        StopStudent.this.databaseHandler.upDatePickUpTimeByStudentId(studentId, beaconId, Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Constant.checkIn);
                        // calledFrom 2 refreshes the map and the counter without moving the list;
                        // the check-in service is then called to handle the new record.
                        addAllStudentToList(2);
                        Helper.callCheckInService(StopStudent.this);
                    } else {
                        Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "location"));
                    }

                } else {
                    if (location != null) {
                        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                            if (Helper.loadSavedPreferenceInteger("stopType", StopStudent.this) == Constant.STOP_TYPE_SCHOOL) {
                                checkOut(studentId, beaconId, location);
                            } else {
                                ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
                            }
                        } else {

                            if (Helper.loadSavedPreferenceInteger("stopId", StopStudent.this) == stopId) {
                                checkOut(studentId, beaconId, location);
                            } else {
                                ConfirmationInCaseDifferentStop(studentId, beaconId, stopId);
                            }
                        }
                    } else {
                        Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "location"));
                    }

                }

                // The follow-up dialog uses dialogPreviewNew, so dismissing this dialog here does
                // not close it.
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }

    /**
     * A second confirmation for checking a student out away from their own stop. The message comes
     * from Helper.getTextForDropOff with the name saved by the last long-press, so that press must
     * have set studentNameOnOff first.
     */
    private void ConfirmationInCaseDifferentStop(final int studentId, final String beaconId, int stopId) {
        dialogPreviewNew = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreviewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreviewNew.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPreviewNew.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreviewNew.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreviewNew.setCancelable(false);
        final TextView headerText = (TextView) dialogPreviewNew.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreviewNew.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreviewNew.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreviewNew.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreviewNew.findViewById(R.id.cancel_text);
        headerText.setTextSize(messageTextSize);
        String showText = Helper.getTextForDropOff(this, studentNameOnOff, stopId);

        headerText.setText(showText);
        deleteText.setText(databaseHandler.getTextForLabel(Constant.languageId, "yes"));
        cancelText.setText(databaseHandler.getTextForLabel(Constant.languageId, "no"));
        headerText.setTypeface(avenir);
        cancelText.setTypeface(avenir);
        deleteText.setTypeface(avenir);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPreviewNew.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The location is fetched again on this second confirmation; without one, the
                // check-out is not recorded.
                Location location = Helper.checkNullLocation(PushLocation.lastUploadedLocation, StopStudent.this);
                if (location != null) {
                    checkOut(studentId, beaconId, location);
                } else {
                    Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "location"));
                }

                dialogPreviewNew.dismiss();
            }
        });
        dialogPreviewNew.show();
        dialogPreviewNew.getWindow().setAttributes(lp);
    }

    /**
     * Writes the drop-off time in manual mode with the coordinates, refreshes without scrolling
     * and calls the check-in service; a null location only shows the "location" alert.
     */
    protected void checkOut(int studentId, String beaconId, Location location) {
        if (location != null) {
            databaseHandler.upDateDropOffTimeManualByStudentId(studentId, beaconId, Helper.localTimeSave(), Integer.valueOf(Constant.manualCheckin), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Constant.checkOut);
            addAllStudentToList(2);
            Helper.callCheckInService(StopStudent.this);
        } else {
            Helper.showCustomAlertForInternet(this, databaseHandler.getTextForLabel(Constant.languageId, "location"));
        }
    }

    /**
     * Allowed only when the student is checked in and not yet checked out; for example, a student
     * who never boarded gets the "offboarded_or_not_boarded" alert.
     */
    private void studentCheckOutManual(int studentId, String pickUpTime, String studentName, String beaconId, String dropOffTime, int stopId) {
        if (!pickUpTime.equalsIgnoreCase(Constant.studentNotCheckedIn) && dropOffTime.equalsIgnoreCase(Constant.studentNotCheckedOut)) {
            String text = this.databaseHandler.getTextForLabel(Constant.languageId, "offBoardingFromBus").replaceAll("@studentName", studentName);
            confirmationForCheckInCheckOut(studentId, beaconId, "checkOut", text, stopId);
        } else {
            Helper.showCustomAlertForInternet(StopStudent.this, databaseHandler.getTextForLabel(Constant.languageId, "offboarded_or_not_boarded"));
        }

    }

    /**
     * Starts location upload and student detection; onDestroy and the stop paths stop them again
     * through Helper.stopServiceBoth.
     */
    public void startService() {
        startService(new Intent(StopStudent.this, PushLocation.class));
        startService(new Intent(StopStudent.this, StudentDetection.class));
    }

    /**
     * Removes this activity from the shared list of open activities, stops both services and
     * unregisters the five receivers that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.opendActivity.remove(this);  // Remove this activity from the stack
        Helper.stopServiceBoth(StopStudent.this);
        unregisterReceiver(broadcastReceiverForTripStatusChange);
        unregisterReceiver(broadcastReceiverForStopTripStatusChange);
        unregisterReceiver(broadcastReceiverStartTrip);
        unregisterReceiver(broadcastReceiverRefreshList);
        unregisterReceiver(broadcastReceiverStopArrivalTime);
    }

    /**
     * Refreshes only when onCreate loaded data, and with calledFrom 1 the list returns to the
     * saved stop. The contains check keeps this activity from being added to the open-activity
     * list twice across repeated resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isStopStudentRunning = true;
        if (studentListParent.size() > 0 && stopList.size() > 0) {
            addAllStudentToList(1);
        }

        if (!Constant.opendActivity.contains(this)) {
            Constant.opendActivity.add(this);
        }
        System.out.println("Number : " + Constant.checkedInt);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop as well as on pause, so the flag is false whenever the screen leaves the
        // foreground.
        isStopStudentRunning = false;

    }


    @Override
    protected void onPause() {
        super.onPause();
        isStopStudentRunning = false;

    }

    /**
     * Groups are stops and children are the students mapped to each stop's number. Every stop in
     * stopList needs an entry in the map, which addAllStudentToList adds for each stop, or
     * getChildrenCount and getChild fail on a missing key.
     */
    public class StopStudentAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<StopServer> stopListNew;
        private HashMap<Integer, List<ChildInfo>> studentListStopWise;

        public StopStudentAdapter(Context context, List<StopServer> stopList, HashMap<Integer, List<ChildInfo>> studentStopWise) {
            this.context = context;
            stopListNew = stopList;
            studentListStopWise = studentStopWise;
        }

        @Override
        public int getGroupCount() {
            return stopList.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return studentListStopWise.get(stopList.get(i).getStopNumber()).size();
        }

        @Override
        public Object getGroup(int i) {
            return stopList.get(i);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<ChildInfo> studentListObject = studentListStopWise.get(stopList.get(groupPosition).getStopNumber());
            return studentListObject.get(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            // Ids are just positions, which matches hasStableIds returning false.
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds a stop row, reusing convertView when given. Depot stops hide the counter. School
         * stops show students checked out of that school over students attached to it, and other
         * stops show students checked out there over all students on the stop; for example, 3 of 5
         * gives "3/5".
         */
        @Override
        public View getGroupView(final int position, boolean b, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.stop_row, null);
            }
            TextView stopName = (TextView) convertView.findViewById(R.id.busstop);
            TextView mTime = (TextView) convertView.findViewById(R.id.time);
            TextView mBusStop = (TextView) convertView.findViewById(R.id.busstop);
            TextView boardedCount = (TextView) convertView.findViewById(R.id.boardedcount);
            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.row);
            final ImageView checkOutAllStudentOFThatSchool = (ImageView) convertView.findViewById(R.id.checkOutStudentOfThatSchool);
            RelativeLayout timelayout = (RelativeLayout) convertView.findViewById(R.id.timelayout);
            stopName.setText(stopList.get(position).getStopName());
            System.out.println("Time : " + stopList.get(position).getStopTime());


            mTime.setText(stopList.get(position).getStopTime());
            stopName.setTypeface(avenir);
            mTime.setTypeface(avenir);
            mBusStop.setTypeface(avenir);
            boardedCount.setTypeface(avenir);
            // Queried for every row but used only in the ordinary-stop branch below.
            int allStudentOnStop = databaseHandler.getAllStudentOnStop(Constant.ROUTE_ID, stopList.get(position).getStopId());
            // Offers to check out every student of the route who is not checked out yet; flag 0
            // means the trip is not stopped afterwards. The route id is read from the "routeId"
            // preference here rather than from Constant.
            checkOutAllStudentOFThatSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<StudentNotCheckedOut> listOfStudentAtThatSchool = StopStudent.this.databaseHandler.getAllStudentWhichAreNotCheckOutOfParticularSchool(Helper.loadSavedPreferenceInteger("routeId", context));
                    ConfirmationForCheckIngOutStudent(listOfStudentAtThatSchool, 0);
                }
            });
            if (stopList.get(position).getStopType() == Constant.STOP_TYPE_DEPO) {
                boardedCount.setVisibility(View.GONE);
            } else if (stopList.get(position).getStopType() == Constant.STOP_TYPE_SCHOOL) {
                int boardedAllStudentOnStop = StopStudent.this.databaseHandler.getNumberOfStudentAttachedToSchool(Constant.ROUTE_ID, stopList.get(position).getStopSchoolId());
                int checkOutStudent = StopStudent.this.databaseHandler.getTotalStudentCheckedOutOfSchool(Constant.ROUTE_ID, stopList.get(position).getStopSchoolId());
                boardedCount.setVisibility(View.VISIBLE);
                boardedCount.setText(checkOutStudent + "/" + boardedAllStudentOnStop);
            } else {
                int boardedAllStudentOnStop = StopStudent.this.databaseHandler.getTotalStudentCheckedOutOnly(Constant.ROUTE_ID, stopList.get(position).getStopId());
                boardedCount.setVisibility(View.VISIBLE);
                boardedCount.setText(boardedAllStudentOnStop + "/" + allStudentOnStop);
            }

            // The current stop is the row whose index equals the saved "stopPosition" and whose
            // arrived flag is 1; it is highlighted, and only there, on a school stop of a pick-up
            // route, is the check-out-all button shown. Stops not yet arrived are dark and
            // translucent, and other arrived stops are grey.
            if (position == Helper.loadSavedPreferenceInteger("stopPosition", StopStudent.this) && stopList.get(position).getArrived() == 1) {
                row.setBackgroundColor(Color.parseColor("#fc3600"));
                mBusStop.setBackgroundColor(Color.parseColor("#fc3600"));
                timelayout.setBackgroundColor(Color.parseColor("#e63100"));
                mTime.setTextColor(Color.parseColor("#ffffff"));
                mBusStop.setTextColor(Color.parseColor("#ffffff"));
                boardedCount.setTextColor(Color.parseColor("#ffffff"));
                if (stopList.get(position).getStopType() == Constant.STOP_TYPE_SCHOOL && Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                    checkOutAllStudentOFThatSchool.setVisibility(View.VISIBLE);
                } else {
                    checkOutAllStudentOFThatSchool.setVisibility(View.GONE);
                }
            } else if (stopList.get(position).getArrived() == 0) {
                row.setBackgroundColor(Color.parseColor("#80000000"));
                mBusStop.setBackgroundColor(Color.parseColor("#80000000"));
                timelayout.setBackgroundColor(Color.parseColor("#80000000"));
                mTime.setTextColor(Color.parseColor("#ffffff"));
                mBusStop.setTextColor(Color.parseColor("#ffffff"));
                boardedCount.setTextColor(Color.parseColor("#fc3600"));
                checkOutAllStudentOFThatSchool.setVisibility(View.GONE);
            } else {
                row.setBackgroundColor(Color.parseColor("#99666666"));
                mBusStop.setBackgroundColor(Color.parseColor("#99666666"));
                timelayout.setBackgroundColor(Color.parseColor("#99666666"));
                mTime.setTextColor(Color.parseColor("#ffffff"));
                mBusStop.setTextColor(Color.parseColor("#ffffff"));
                boardedCount.setTextColor(Color.parseColor("#fc3600"));
                checkOutAllStudentOFThatSchool.setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Fills a student card. The branches are tried in order: on a drop-off route, a checked-in
         * student whose stop is not the current non-school stop shows only the in time, coloured
         * by check-out state; a checked-in student not checked out with a detection time other
         * than "0" is yellow; any other checked-in student not checked out is highlighted; a
         * student not checked in but marked arrived is grey with no times; all other cases are
         * dark and show both times only if checked out.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
            final ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.studentrownew, null);
            }
            TextView kidName = (TextView) convertView.findViewById(R.id.kid_name_row);
            TextView kidGrade = (TextView) convertView.findViewById(R.id.grade);
            TextView kidCheckInTime = (TextView) convertView.findViewById(R.id.check_in_status_row);
            TextView kidCheckOutTime = (TextView) convertView.findViewById(R.id.check_out_status_row);
            TextView kidPickupTime = (TextView) convertView.findViewById(R.id.check_in_time_pickup_row);
            TextView kidDropoffTime = (TextView) convertView.findViewById(R.id.check_out_time_dropoff_row);
            LinearLayout frontBackground = (LinearLayout) convertView.findViewById(R.id.kid_card_backgroud);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.main_background);
            ImageView kidImage = (ImageView) convertView.findViewById(R.id.kid_image);
            ImageView checkInBy = (ImageView) convertView.findViewById(R.id.checkinby);
            final ImageView manualCheckOutOnly = (ImageView) convertView.findViewById(R.id.onlymanualcheckout);
            View topView = convertView.findViewById(R.id.topview);
            View bottomView = convertView.findViewById(R.id.bottomview);
            kidName.setTypeface(avenir);
            kidCheckInTime.setTypeface(avenir);
            kidCheckOutTime.setTypeface(avenir);
            kidPickupTime.setTypeface(avenir);
            kidDropoffTime.setTypeface(avenir);
            kidGrade.setTypeface(avenir);
            kidName.setText(childInfo.getChildName());
            kidGrade.setText(StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "grade") + " : " + childInfo.getGrade());
            kidCheckInTime.setText(StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "in"));
            kidCheckOutTime.setText(StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "out"));
            bottomView.setVisibility(View.VISIBLE);
            topView.setVisibility(View.GONE);
            // Loads the student photo, with the avatar drawable shown while it loads and whenever
            // loading fails.
            Picasso.with(StopStudent.this)
                    .load(childInfo.getImageUrl())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(kidImage);

            kidName.setTextColor(Color.parseColor("#ffffff"));
            kidCheckInTime.setTextColor(Color.parseColor("#ffffff"));
            kidCheckOutTime.setTextColor(Color.parseColor("#ffffff"));
            kidPickupTime.setTextColor(Color.parseColor("#ffffff"));
            kidDropoffTime.setTextColor(Color.parseColor("#ffffff"));
            // The hand icon marks a student whose mode id equals the manual check-in constant;
            // INVISIBLE keeps its space in the layout.
            if (childInfo.getModeId() == Integer.parseInt(Constant.manualCheckin)) {
                checkInBy.setImageResource(R.drawable.hand);
                checkInBy.setVisibility(View.VISIBLE);
            } else {
                checkInBy.setVisibility(View.INVISIBLE);
            }

            if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute) && childInfo.getStopId() != Helper.loadSavedPreferenceInteger("stopId", StopStudent.this) &&
                    !childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && Helper.loadSavedPreferenceInteger("stopType", StopStudent.this) != Constant.STOP_TYPE_SCHOOL) {

                kidPickupTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
                if (childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                    kidDropoffTime.setText("");
                    frontBackground.setBackgroundColor(Color.parseColor("#009999"));
                } else {
                    kidDropoffTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckOutTime()));
                    frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
                }
                kidCheckInTime.setVisibility(View.VISIBLE);
                kidCheckOutTime.setVisibility(View.INVISIBLE);

            } else if (!childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut) && !childInfo.getDetectionTime().equalsIgnoreCase("0")) {
                frontBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.trafficYellowColor));
                kidPickupTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
                kidDropoffTime.setText("");
                kidCheckInTime.setVisibility(View.VISIBLE);
                kidCheckOutTime.setVisibility(View.INVISIBLE);

            } else if (!childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                frontBackground.setBackgroundColor(Color.parseColor("#fc3600"));
                kidPickupTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
                kidDropoffTime.setText("");
                kidCheckInTime.setVisibility(View.VISIBLE);
                kidCheckOutTime.setVisibility(View.INVISIBLE);

            } else if (childInfo.getCheckInTime().equalsIgnoreCase(Constant.studentNotCheckedIn) && childInfo.getStudentArrived() == 1) {
                frontBackground.setBackgroundColor(Color.parseColor("#99666666"));

                kidPickupTime.setText("");
                kidDropoffTime.setText("");
                kidCheckInTime.setVisibility(View.INVISIBLE);
                kidCheckOutTime.setVisibility(View.INVISIBLE);
            } else {
                frontBackground.setBackgroundColor(Color.parseColor("#99333333"));
                if (!childInfo.getCheckOutTime().equalsIgnoreCase(Constant.studentNotCheckedOut)) {
                    kidPickupTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckInTime()));
                    kidDropoffTime.setText(Helper.convertDateInLocalFormat(childInfo.getCheckOutTime()));
                    kidCheckInTime.setVisibility(View.VISIBLE);
                    kidCheckOutTime.setVisibility(View.VISIBLE);
                } else {
                    kidPickupTime.setText("");
                    kidDropoffTime.setText("");
                    kidCheckInTime.setVisibility(View.INVISIBLE);
                    kidCheckOutTime.setVisibility(View.INVISIBLE);
                }

            }

            // Long-press on the photo opens the parent info dialog; returning false leaves the
            // event unconsumed.
            kidImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    List<ParentInfo> parentList = StopStudent.this.databaseHandler.getParentInfo(childInfo.getChildId());
                    System.out.println("Size : " + "in " + parentList.size());
                    Helper helper = new Helper();
                    List<Object> parentListObject = new ArrayList<>(parentList);
                    helper.infoDialog(parentListObject, StopStudent.this, StopStudent.this, 0);
                    return false;
                }
            });
            // Toggles the student between manual-only check-out (when manual is 0) and all
            // check-out types, then refreshes with calledFrom 0. The icon set below shows the
            // state read when this row was bound.
            manualCheckOutOnly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int checkpriorvalue = childInfo.getManual();
                    if (checkpriorvalue == 0) {
                        StopStudent.this.databaseHandler.onlyManualCheckOutByStudentId(childInfo.getChildId(), Constant.onlyManualCheckOut);
                    } else {
                        StopStudent.this.databaseHandler.onlyManualCheckOutByStudentId(childInfo.getChildId(), Constant.allTypeCheckOut);
                    }
                    addAllStudentToList(0);
                }
            });
            if (childInfo.getManual() == 0) {
                manualCheckOutOnly.setImageResource(R.drawable.checkedout);
            } else {
                manualCheckOutOnly.setImageResource(R.drawable.checkedin);
            }

            // The manual check on a long-press uses the same speed gate as SOS. Trailing
            // whitespace is cut from the name, so "Ana  " becomes "Ana", and the trimmed name is
            // saved for the different-stop dialog. Pick-up routes also require a started trip,
            // while drop-off routes go straight to dropOffUpDate.
            frontBackground.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (Double.parseDouble(Helper.loadSavedPreferenceString("speed", StopStudent.this)) < Double.valueOf(Helper.loadSavedPreferenceInteger("speedCheck", StopStudent.this))) {
                        int studentId = childInfo.getChildId();
                        String beaconId = childInfo.getBeaconId();
                        String pickUpTime = childInfo.getCheckInTime();
                        String dropOffTime = childInfo.getCheckOutTime();
                        String studentName = childInfo.getChildName().replaceAll("\\s+$", "");
                        studentNameOnOff = childInfo.getChildName().replaceAll("\\s+$", "");
                        int stopId = childInfo.getStopId();
                        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.pickUpRoute)) {
                            if (Helper.loadSavedPreferenceString("isBuStarted", StopStudent.this).equalsIgnoreCase("YES")) {
                                pickUpDate(studentId, pickUpTime, studentName, beaconId, dropOffTime, stopId);
                            } else {

                                Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "startTripFirst"));

                            }

                        } else {
                            dropOffUpDate(studentId, pickUpTime, studentName, beaconId, dropOffTime, stopId);
                        }

                    } else {
                        Helper.showCustomAlertForInternet(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "stopbus"));
                    }


                    return false;
                }
            });
            return convertView;
        }

        /**
         * Children are not selectable; all interaction goes through the long-press and click
         * listeners bound in getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Keeps at most one stop expanded: opening group 5 while group 2 is open collapses 2,
         * stores 5 and selects it.
         */
        @Override

        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            if (lastGroupOpened != -1
                    && groupPosition != lastGroupOpened) {
                expandListView.collapseGroup(lastGroupOpened);
            }
            lastGroupOpened = groupPosition;
            expandListView.setSelectedGroup(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

            super.onGroupCollapsed(groupPosition);
        }


    }

    /**
     * Opens the first stop on drop-off routes. It is called only after the adapter is set in
     * onCreate, because expandGroup needs one.
     */
    private void expandListInDropOffAtSchool() {
        if (Constant.ROUTE_TYPE.equalsIgnoreCase(Constant.dropOffRoute)) {
            expandListView.expandGroup(0);
        }
    }

    private void ConfirmationForCheckIngOutStudent(final List<StudentNotCheckedOut> kidNotCheckedOutList, final int stopTripOrNot) {
        dialogPreview = new Dialog(this, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.confirmationdialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.8f;
        dialogPreview.setCancelable(false);
        final TextView headerText = (TextView) dialogPreview.findViewById(R.id.header_content);
        RelativeLayout yes = (RelativeLayout) dialogPreview.findViewById(R.id.delete_layout);
        RelativeLayout no = (RelativeLayout) dialogPreview.findViewById(R.id.cancel_layout);
        TextView deleteText = (TextView) dialogPreview.findViewById(R.id.delete_text);
        TextView cancelText = (TextView) dialogPreview.findViewById(R.id.cancel_text);
        headerText.setTextSize(30);
        String info = databaseHandler.getTextForLabel(Constant.languageId, "confirmStudentCheckout");
        info = info.replaceAll("@numberOfKids", "" + kidNotCheckedOutList.size());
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
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Helper.isNetworkAvailable(StopStudent.this)) {
                    System.out.println("StopTripValue: " + stopTripOrNot);
                    if (stopTripOrNot == 1) {
                        Helper.stopServiceBoth(StopStudent.this);
                        System.out.println("StopTripValue: " + Helper.loadSavedPreferenceString("isStopBusClicked", StopStudent.this));
                        Helper.savePreferenceString("isStopBusClicked", "YES", StopStudent.this);
                    } else {
                        addAllStudentToList(1);
                    }
                    LastStopCheckOut lastStopCheckOut = new LastStopCheckOut(StopStudent.this, StopStudent.this, kidNotCheckedOutList, stopTripOrNot);
                    lastStopCheckOut.execute();
                } else {
                    Helper.Confirmation(StopStudent.this, StopStudent.this.databaseHandler.getTextForLabel(Constant.languageId, "internetConnectionNet"), 0, StopStudent.this);
                }
                dialogPreview.dismiss();
            }
        });
        dialogPreview.show();
        dialogPreview.getWindow().setAttributes(lp);
    }

    /**
     * Runs NewStopStudentAsyncTask only when the database reports at least one new student; an
     * empty list does nothing.
     */
    private void showNewStudentInRoute() {     // Show list of new students added to route
        List<ChildInfo> listOfChild = databaseHandler.getNewStudentAddedToRoute();
        System.out.println("List Size : " + listOfChild.size());
        if (listOfChild.size() > 0) {
            NewStopStudentAsyncTask newStopStudentAsyncTask = new NewStopStudentAsyncTask(StopStudent.this, StopStudent.this, listOfChild);
            newStopStudentAsyncTask.execute();
        }
    }

    /**
     * Back leaves for Home only while the trip is not started; during a trip the press does
     * nothing, because super is never called.
     */
    @Override
    public void onBackPressed() {
        if (!Helper.loadSavedPreferenceString("isBuStarted", this).equalsIgnoreCase("YES")) {
            callHome();
        }
    }
}
