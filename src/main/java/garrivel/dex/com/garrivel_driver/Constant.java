/*
 * Holds app-wide values as static fields: code strings for route, check-in and stop types, status
 * numbers for student lists and stop arrival, timeouts, the service base URL, and session state
 * such as the chosen school, route, shift and language. Most fields are not final, so any class
 * can overwrite them at runtime and every reader sees the change.
 */
package garrivel.dex.com.garrivel_driver;

import android.app.Activity;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;

public class Constant {
    public static final int parentList = 0;
    public static final int newStudent = 1;
    public static ArrayList<Activity> opendActivity = new ArrayList<>();


    //Session Out with code 401 for Unauthorized access
    public static int sessionTimeOut = 401;

    //route type
    public static String pickUpRoute = "1101";
    public static String dropOffRoute = "1102";

    //CheckIn Type
    public static String autoCheckIn = "1301";
    public static String manualCheckin = "1302";

    public static String typeId = "1902";


    //CheckIn CheckOutStatus
    public static String checkIn = "1201";
    public static String checkOut = "1202";

    //Default Last Student CheckIn CheckOut Time
    public static String studentNotCheckedIn = "00-00-00";
    public static String studentNotCheckedOut = "00-00-00";


    //errorCode Section
    public static int errorCodeSuccess = 0;
    public static int errorCodeFail = 1;

    //stop arrival status
    public static int stopArrivalStatus = 1;
    public static int stopNotArrivalStatus = 0;


    public static int timeOutValue = 2;

    public static boolean isSendingTrue = false;

    public static boolean isCheckOutThreadStarted = false;

    //    Dropoff Route Student List State
    public static int checkInStatusDropOff = 2;
    /**
     * The same states are numbered differently by route type: checked in is 2 for drop-off but 1
     * for pick-up, and unchecked is 0 for drop-off but 2 for pick-up, so use the set that matches
     * the route.
     */
    public static int checkOutStatusDropOff = 1;
    public static int unCheckStatusDropOff = 0;

    //    PickUp Route Student List State
    public static int unCheckStatusPickUp = 2;
    public static int checkInStatusPickUp = 1;
    public static int checkOutStatusPickUp = 0;

    /**
     * Starts at 1; the language dialog overwrites it when the user submits a different language.
     */
    public static int languageId = 1;


    public static final int STOP_TYPE_DEPO = 2901;
    /**
     * The current stop type is mutable and starts at the depot code; the three final codes are its
     * possible values.
     */
    public static int STOP_TYPE = STOP_TYPE_DEPO;
    public static final int STOP_TYPE_STOP = 2902;
    public static final int STOP_TYPE_SCHOOL = 2903;

    public static String FORGET_PASSWORD_PAGE_URL;

    public static int sessionWriteConnectTimeout = 15000;
    public static int sessionReadConnectTimeout = 15000;
    /**
     * Null until assigned, so readers must check before use.
     */
    public static Activity activity = null;
    public static Context context = null;

    public static int onlyManualCheckOut = 1;
    public static int allTypeCheckOut = 0;

    public static String BASEURL = "https://service.routes.example/production/api/v2/public/";

    public static String TERM_CONDITION = null;

    public static String SCHOOL_NAME = null;
    public static String ROUTE_NAME = null;
    public static String SHIFT_NAME = null;
    public static String ROUTE_TYPE = null;
    /**
     * -1 means no school, route, shift or stop school has been chosen yet.
     */
    public static int SCHOOL_ID = -1;
    public static int ROUTE_ID = -1;
    public static int SHIFT_ID = -1;
    public static int STOP_SCHOOL_ID = -1;
    public static int heightOfScreen = 500;
    public static int checkedInt = 1;
    TextToSpeech tts;

    public static class ExceptionTypes {
        public static String Exception = "Exception";
        public static String InfoMessage = "Information";
    }
}
