/*
 * Keeps the driver app's offline data in one SQLite database: routes, stops, route paths,
 * students, guardians, SOS messages, translated labels, recorded positions and beacon detections.
 * Incoming lists enter through add methods, mostly as batch inserts inside one transaction, and
 * readers map cursor columns by position into model objects. Check-in and check-out methods write
 * times, modes, coordinates and sent-status numbers into childInfo rows, and later queries filter
 * on those values. Many calls scope themselves with the route, stop, trip or route type saved in
 * preferences through Helper. Every method shares one static connection that getMyWritableDatabase
 * opens on demand, and only cursors are closed after reads.
 */
package garrivel.dex.com.garrivel_driver;

import Model.ChildInfo;
import Model.DetectedStudent;
import Model.LanguageId;
import Model.LanguageValue;
import Model.ParentInfo;
import Model.RouteInfo;
import Model.RouteLatLangServer;
import Model.Sos;
import Model.StopServer;
import Model.StoredLatLong;
import Model.StudentNotCheckedOut;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Because this extends SQLiteOpenHelper, the framework calls onCreate the first time the database
 * file is opened and onUpgrade when the stored version is lower than DATABASE_VERSION. Callers are
 * expected to go through getInstance, so that one handler and one connection serve the whole app.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 30;

    // Database Name
    private static final String DATABASE_NAME = "RouteInfo";

    //table name
    public static final String TABLE_ROUTELATLONG = "routeLatLong";
    /**
     * The public table names are also used by the batch insert statements. Those statements spell
     * their column names as literal text rather than through the KEY_ constants below, so renaming
     * a column constant also means editing those strings.
     */
    public static final String TABLE_ROUTE_COMBINATION = "routeCombination";
    public static final String TABLE_STOP_FROM_SERVER = "stopFromServer";
    public static final String TABLE_CHILD_INFO = "childInfo";
    public static final String TABLE_SOS= "sos";
    public static final String TABLE_ROUTE_LATLANG_SERVER = "routeFromServer";
    public static final String TABLE_PARENTINFO = "parentInfo";
    public static final String TABLE_LANGID = "langIdTable";
    public static final String TABLE_LANGUAGE_VALUE = "langValueTable";
    public static final String TABLE_STUDENT_DETECTED = "studentDetected";

    //column name

    private static final String KEY_ID    = "id";
    private static final String KEY_IDS   = "id";
    private static final String KEY_IDC   = "id";
    private static final String KEY_IDR   = "id";

    /**
     * In langValueTable, idLanguage holds the entry's own id and languageId holds the language the
     * label belongs to. addLanguageValue binds them in that order, and getTextForLabel filters on
     * languageId, not on idLanguage.
     */
    private static final String KEY_LANGUAGE_ID = "idLanguage";
    private static final String KEY_LANGUAGE_VALUE_LABEL_NAME = "languageLabel";
    private static final String KEY_LANGUAGE_VALUE_ID = "languageId";
    private static final String KEY_LANGUAGE_VALUE_LABEL_VALUE = "languageValue";

    private static final String KEY_LANG_ID = "langId";
    private static final String KEY_LANG_SHORT_CODE = "langShortCode";
    private static final String KEY_LANG_NAME = "langName";

    private static final String KEY_SOS_ID = "sosID";
    private static final String KEY_SOS_DATE = "sosDate";
    private static final String KEY_SOS_TEXT = "sosText";

    /**
     * This is the auto-increment key of the recorded-position table. sendLatLong hands it out as
     * the sequence number, and updateStoredLatLongStatus marks inclusive ranges of it as sent.
     */
    private static final String SEQUENCE_ID = "sequenceId";
    /**
     * sendLatLong selects only rows where this is 0, and updateStoredLatLongStatus sets it to 1.
     * addLatLong stores whatever value the caller's object carries.
     */
    private static final String SENT_STATUS = "sentStatus";
    private static final String STORED_LATITUDE = "storedLatitude";
    private static final String STORED_LONGITUDE = "storedLongitude";
    private static final String STORED_TIME = "storedTime";
    private static final String STORED_STOPID = "storedStopId";

    private static final String KEY_SHIFT_ID = "shiftId";
    private static final String KEY_SCHOOL_NAME = "schoolName";
    private static final String KEY_ROUTE_ID = "routeId";
    private static final String KEY_SCHOOL_ID = "schoolId";
    private static final String KEY_SHIFT_NAME = "shiftName";
    private static final String KEY_ROUTE_START_TIME = "routeStartTIme";
    private static final String KEY_ROUTE_END_TIME = "routeEndTIme";
    private static final String KEY_ROUTE_TYPE = "routeType";
    private static final String KEY_ROUTE_NAME = "routeName";

    private static final String KEY_ROUTEFROMSERVER_ROUTEID = "routeFromServerRouteId";
    private static final String KEY_ROUTEFROMSERVER_LAT = "routeFromServerLatitude";
    private static final String KEY_ROUTEFROMSERVER_LANG = "routeFromServerLongitude";

    private static final String KEY_STOPFROMSERVER_ROUTEID = "stopFromServerRouteId";
    private static final String KEY_STOPFROMSERVER_STOPNAME = "stopFromServerStopName";
    private static final String KEY_STOPFROMSERVER_STOPID = "stopFromServerStopId";
    private static final String KEY_STOPFROMSERVER_STOPNUMBER = "stopFromServerStopNumber";
    private static final String KEY_STOPFROMSERVER_LAT = "stopFromServerLatitude";
    private static final String KEY_STOPFROMSERVER_LANG = "stopFromServerLongitude";
    private static final String KEY_STOPFROMSERVER_TIME = "stopTime";
    /**
     * upDateArrivedStop sets this to 1 for a stop id, and upDateStopArrived resets it to 0 for a
     * whole route. getArrivedState, isLassStopArrived and isAllStopArrived read it.
     */
    private static final String KEY_STOP_ARRIVED = "arrived";
    private static final String KEY_STOP_DETECTIONRANGE = "stopDetectionRange";
    private static final String KEY_STOP_TYPE = "stopType";
    private static final String KEY_STOPFROMSERVER_SCHOOL_ID = "stopSchoolId";

    private static final String KEY_STUDENT_DATE = "studentCreationDate";
    /**
     * Check-in and check-out methods write a Constant here that depends on the saved route type.
     * getAllChildInfoOnBoard and getStudentOnBasisOfSchool group or sort rows by it.
     */
    private static final String KEY_STUDENT_GROUPBY_STATUS = "groupByStatus";
    /**
     * The upDateDetectedTime family rewrites this on each sighting of a beacon whose student is
     * not yet checked out. The not-checked-out lists pass it on, and upDateDropOffTimeForManyKid
     * treats the value "0" as a manual checkout.
     */
    private static final String KEY_STUDENT_UPDATE_DETECTION_TIME = "detectionTime";
    private static final String KEY_STUDENT_ONLY_MANUAL_CHECK = "manualCheckOutOnly";
    /**
     * updateStopArrivalStatusInChildTable writes Constant.stopArrivalStatus here for every student
     * of a stop. getDetectedTime, isBeaconPresentDropOffAfterDepo, upDateDetectedTimeStopWise and
     * getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop require that value, so they only see
     * students of stops already marked this way.
     */
    private static final String KEY_STUDENT_STOP_ARRIVAL_STATUS = "studentStopArrivalStatus";
    private static final String KEY_STUDENT_IS_NEW_STUDENT = "isNewStudent";
    private static final String KEY_STUDENT_SCHOOL_ID = "studentSchoolId";
    private static final String KEY_STUDENT_TYPEID_CHECKOUT = "studenttypeIdCheckOut";
    private static final String KEY_STUDENT_CHECKOUT_MODE = "checkOutMode";
    private static final String KEY_CHILD_NAME = "childName";
    private static final String KEY_ROUTEIDC = "childInfoRouteId";
    private static final String KEY_CHILDID = "childId";
    private static final String KEY_STOPID = "stopId";
    private static final String KEY_BEACONID = "beaconId";
    private static final String KEY_CHECKINTIME = "checkInTime";
    private static final String KEY_CHECKOUTTIME = "checkOutTime";
    /**
     * Both sent statuses take three values. Check-in, check-out and detectionStageKidId store 1,
     * preSentKidId stores 3, and upDatePickUpSentKidId or upDateDropOffSentKidId store 2.
     * getDetectedStudent selects rows holding 1, and getDetectedStudentInCrashOrKilled selects
     * rows holding 1 or 3.
     */
    private static final String KEY_SENTSTATUS_PICKUP = "sentStatusPickUp";
    private static final String KEY_SENTSTATUS_DROPOFF = "sentStatusDropOff";
    /**
     * Check-in and check-out write the beacon name here. isBeaconDetected and
     * isBeaconDetectedDropOff match on this column instead of beaconId, so they only find students
     * who have already gone through one of those updates.
     */
    private static final String KEY_BEACON_DETECTED = "beaconDetected";
    private static final String KEY_BOARDED_STOPID = "boardedStopId";
    private static final String KEY_ROUTE_CACHE_DATE = "routeCacheDate";
    private static final String KEY_STOPFROMSERVER_CACHE_DATE = "stopCacheDate";
    private static final String KEY_STUDENT_IMAGE = "imageUrl";
    private static final String KEY_OFF_BOARDED_STOPID = "offBoardedStopId";
    private static final String KEY_STUDENT_GRADE = "grade";
    private static final String KEY_STUDENT_CHECKIN_MODE = "checkInMode";
    private static final String KEY_STUDENT_ARRIVED = "kidArrived";
    private static final String KEY_STUDENT_CHECKIN_LATITUDE = "studentCheckinLatitude";
    private static final String KEY_STUDENT_CHECKIN_LONGITUDE = "studentCheckinLongitude";
    private static final String KEY_STUDENT_CHECKOUT_LATITUDE = "studentCheckOutLatitude";
    private static final String KEY_STUDENT_CHECKOUT_LONGITUDE = "studentCheckOutLongitude";
    private static final String KEY_STUDENT_TYPEID = "studenttypeId";
    /**
     * Many lookups compare this column with the tripId preference after parsing it with
     * Integer.valueOf. A value that does not parse throws NumberFormatException while the query
     * string is being built, so the query never runs.
     */
    private static final String KEY_STUDENT_TRIPID = "studentTripId";


    /**
     * The guardian table has no key column, so the rows of a student are told apart only by their
     * contents.
     */
    private static final String P_STUDENT_ID = "pStudentId";
    private static final String P_STUDENT_NAME = "pStudentName";
    private static final String P_GAURDIAN_NAME = "pGaudianName";
    private static final String P_PHONE_NUMBER = "pPhoneNumber";
    private static final String P_EMAIL_ID = "pEmailId";
    private static final String P_ROUTE_ID = "pRouteId";


    private static final String KEY_DETECTED_STUDENT_ID = "detectedStudentId";
    private static final String KEY_DETECTED_STUDENT_BEACON_ID = "detectedBeaconId";
    private static final String KEY_DETECTED_STUDENT_ROUTE_ID = "detectedRouteId";
    private static final String KEY_DETECTED_STUDENT_TRIP_ID = "detectedTripId";
    private static final String KEY_DETECTED_STUDENT_STOP_ID = "detectedStopId";
    private static final String KEY_DETECTED_STUDENT_TIME = "detectedStudentTime";
    private static final String KEY_DETECTED_STUDENT_TYPE_ID = "detectedStudentTypeId";
    /**
     * getAllStudentWhoBeaconDetected reads only rows where this is 0. The three
     * updateDetectedStudent methods move it to 1, 2 or back to 0.
     */
    private static final String KEY_DETECTED_STUDENT_STATUS = "detectedStudentStatus";
    private static final String KEY_DETECTED_STUDENT_LATITUDE = "detectedStudentLatitude";
    private static final String KEY_DETECTED_STUDENT_LONGITUDE = "detectedStudentLongitude";

    /**
     * This context is used for every preference lookup and is passed to Helper.HandleException.
     * Instances built by getInstance hold the application context.
     */
    Context context;
    /**
     * This is the single instance that getInstance hands out. The constructor is public, so any
     * other instance created directly still shares the static connection below.
     */
    private static DatabaseHandler sInstance;
    /**
     * The connection is static, so every DatabaseHandler instance uses the same one. Several add
     * and delete methods assign this field directly. Most other methods declare a local variable
     * of the same name, which shadows the field but receives the same object from
     * getMyWritableDatabase.
     */
    private static SQLiteDatabase db;

    /**
     * The constructor only records the context. The database file is not opened until
     * getMyWritableDatabase first asks for a connection.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);  // name // factory // version
        this.context = context;
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order in each CREATE statement fixes the positions that readers pass to
        // cursor.getInt and getString, so a new column must go last, or every positional read of
        // that table shifts. routeCombination starts with the auto id, so getAllRouteInfo reads
        // indexes 1 to 9.
        String CREATE_ROUTECOMBINATION_TABLE = "CREATE TABLE " + TABLE_ROUTE_COMBINATION + "(" + KEY_IDC + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + KEY_SCHOOL_ID + " INTEGER," +KEY_SCHOOL_NAME + " TEXT," + KEY_ROUTE_ID + " INTEGER," + KEY_ROUTE_NAME + " TEXT,"
                            + KEY_SHIFT_ID + " INTEGER,"+ KEY_SHIFT_NAME + " TEXT," + KEY_ROUTE_TYPE + " TEXT,"
                            + KEY_ROUTE_START_TIME + " TEXT," + KEY_ROUTE_END_TIME + " TEXT" + ")";


        /*****************************
         * following query is for storing the lat lang comming from the server***************************/
        String CREATE_ROUTEFROMSERVER_TABLE = "CREATE TABLE " + TABLE_ROUTE_LATLANG_SERVER + "(" + KEY_IDR  + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                        + KEY_ROUTEFROMSERVER_ROUTEID + " INTEGER,"+ KEY_ROUTEFROMSERVER_LAT + " TEXT,"+ KEY_ROUTEFROMSERVER_LANG + " TEXT,"+KEY_ROUTE_CACHE_DATE + " TEXT" + ")";


        // This table has no primary key, so INSERT OR REPLACE in addParentInfo never meets a
        // conflict and each load appends rows. deleteParentInfo removes a route's rows, and
        // getParentInfo reads columns 0 to 5 by position.
        String CREATE_PARENTINFO_TABLE = "CREATE TABLE " + TABLE_PARENTINFO + "("
                                       + P_STUDENT_ID + " INTEGER," + P_STUDENT_NAME+ " TEXT," + P_GAURDIAN_NAME+ " TEXT,"
                                       + P_PHONE_NUMBER + " TEXT," + P_EMAIL_ID+ " TEXT," + P_ROUTE_ID + " INTEGER" + ")";


        // The stop id column is declared TEXT, so SQLite stores the integer that addStopFromServer
        // binds in text form, and upDateArrivedStop compares it with a quoted value. getAllStop
        // and getArrivedState read columns 1 to 12 by position.
        String CREATE_STOPFROMSERVER_TABLE = "CREATE TABLE " + TABLE_STOP_FROM_SERVER + "(" + KEY_IDS + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                           + KEY_STOPFROMSERVER_ROUTEID + " INTEGER,"+ KEY_STOPFROMSERVER_STOPNAME + " TEXT,"+ KEY_STOPFROMSERVER_STOPID
                                           + " TEXT," +KEY_STOPFROMSERVER_STOPNUMBER+" INTEGER,"+ KEY_STOPFROMSERVER_LAT + " TEXT,"+KEY_STOPFROMSERVER_LANG
                                           + " TEXT," + KEY_STOPFROMSERVER_CACHE_DATE+ " TEXT," + KEY_STOPFROMSERVER_TIME + " Text,"+KEY_STOP_ARRIVED
                                           + " INTEGER," + KEY_STOP_DETECTIONRANGE + " TEXT," + KEY_STOP_TYPE + " INTEGER," +KEY_STOPFROMSERVER_SCHOOL_ID+ " INTEGER )";


        /***************************
         * following query is for storing the information related to checkIn of user etc***************************/
        String CREATE_CHILDINFO_TABLE    = "CREATE TABLE " + TABLE_CHILD_INFO         + "(" +  KEY_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                         + KEY_ROUTEIDC + " INTEGER,"+ KEY_CHILD_NAME + " TEXT," + KEY_CHILDID + " INTEGER," + KEY_STOPID+ " INTEGER,"+ KEY_BEACONID +" TEXT,"+ KEY_CHECKINTIME +" TEXT,"+ KEY_CHECKOUTTIME
                                         +" TEXT," + KEY_SENTSTATUS_PICKUP + " INTEGER," + KEY_SENTSTATUS_DROPOFF + " INTEGER," + KEY_BEACON_DETECTED + " TEXT," +KEY_BOARDED_STOPID+ " INTEGER,"+ KEY_STUDENT_ARRIVED + " INTEGER,"+ KEY_STUDENT_CHECKIN_MODE
                                         +" INTEGER," + KEY_STUDENT_IMAGE + " TEXT," +KEY_STUDENT_GRADE+ " TEXT,"+ KEY_OFF_BOARDED_STOPID + " INTEGER,"+ KEY_STUDENT_CHECKOUT_MODE + " INTEGER,"+ KEY_STUDENT_CHECKIN_LATITUDE
                                         +" TEXT,"+KEY_STUDENT_CHECKIN_LONGITUDE+ " TEXT,"+ KEY_STUDENT_CHECKOUT_LATITUDE + " TEXT,"+ KEY_STUDENT_CHECKOUT_LONGITUDE + " TEXT,"
                                         +KEY_STUDENT_TYPEID+ " TEXT,"+ KEY_STUDENT_TYPEID_CHECKOUT + " TEXT,"+ KEY_STUDENT_TRIPID + " INTEGER,"+ KEY_STUDENT_DATE+ " TEXT," +
                                         KEY_STUDENT_GROUPBY_STATUS + " INTEGER," + KEY_STUDENT_UPDATE_DETECTION_TIME + " TEXT," +  KEY_STUDENT_ONLY_MANUAL_CHECK + " INTEGER," + KEY_STUDENT_STOP_ARRIVAL_STATUS +
                                         " INTEGER,"  + KEY_STUDENT_IS_NEW_STUDENT + " INTEGER," + KEY_STUDENT_SCHOOL_ID + " INTEGER" + ")";


        // The SOS table has no key, so each addSOSFromServer call appends a row. getAllSos reads
        // the id, date and text at positions 0 to 2.
        String CREATE_SOS_TABLE = "CREATE TABLE " + TABLE_SOS + "(" + KEY_SOS_ID + " INTEGER,"+ KEY_SOS_DATE + " TEXT,"+ KEY_SOS_TEXT +" TEXT" + ")";


        /***********************************
         * following query is for storing the current lat lang of driver and time*****************************/
        String CREATE_ROUTELATLONG_TABLE = "CREATE TABLE " + TABLE_ROUTELATLONG + "(" + SEQUENCE_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," + SENT_STATUS + " INTEGER,"
                + STORED_LATITUDE+ " TEXT,"+STORED_LONGITUDE + " TEXT,"+ STORED_TIME + " TEXT,"+ STORED_STOPID + " INTEGER"+")";


        // The language table has no key, so addLangId appends rows on every call. deleteLangId
        // empties the table.
        String CREATE_LANGID_TABLE = "CREATE TABLE " + TABLE_LANGID + "(" + KEY_LANG_ID  + " INTEGER,"+ KEY_LANG_SHORT_CODE + " TEXT,"+ KEY_LANG_NAME + " TEXT"+")";

        // The label table has no key either, so addLanguageValue appends rows. getNumberOfRow
        // counts them, and deleteLangValue empties the table.
        String CREATE_LANGUAGE_VALUE_TABLE = "CREATE TABLE " + TABLE_LANGUAGE_VALUE + "(" + KEY_LANGUAGE_ID  + " INTEGER,"+ KEY_LANGUAGE_VALUE_ID + " INTEGER,"+
                                                KEY_LANGUAGE_VALUE_LABEL_NAME + " TEXT," + KEY_LANGUAGE_VALUE_LABEL_VALUE + " TEXT"+")";


        // This table has no key. Rows are later matched by beacon, route and type id, and each
        // updateDetectedStudent method changes every row that shares those three values.
        String CREATE_STUDENT_DETECTED_TABLE = "CREATE TABLE " + TABLE_STUDENT_DETECTED + "(" + KEY_DETECTED_STUDENT_ID  + " INTEGER,"+ KEY_DETECTED_STUDENT_BEACON_ID + " TEXT,"+
                                               KEY_DETECTED_STUDENT_ROUTE_ID + " INTEGER," + KEY_DETECTED_STUDENT_TRIP_ID+ " INTEGER," + KEY_DETECTED_STUDENT_STOP_ID+ " INTEGER,"
                                             + KEY_DETECTED_STUDENT_TIME+ " TEXT,"+ KEY_DETECTED_STUDENT_TYPE_ID+ " INTEGER,"+ KEY_DETECTED_STUDENT_STATUS+ " INTEGER,"
                                             + KEY_DETECTED_STUDENT_LATITUDE+ " TEXT,"+ KEY_DETECTED_STUDENT_LONGITUDE+ " TEXT"+")";




        // The order of creation does not matter, because no table declares a reference to another.
        db.execSQL(CREATE_ROUTECOMBINATION_TABLE);
        db.execSQL(CREATE_ROUTEFROMSERVER_TABLE);
        db.execSQL(CREATE_STOPFROMSERVER_TABLE);
        // getStudentInfo reads columns 1 to 31 of this table by position, with index 0 being the
        // auto id. This column list and that mapping must therefore change together.
        db.execSQL(CREATE_CHILDINFO_TABLE);
        db.execSQL(CREATE_SOS_TABLE);
        db.execSQL(CREATE_ROUTELATLONG_TABLE);
        db.execSQL(CREATE_PARENTINFO_TABLE);
        db.execSQL(CREATE_LANGID_TABLE);
        db.execSQL(CREATE_LANGUAGE_VALUE_TABLE);
        db.execSQL(CREATE_STUDENT_DETECTED_TABLE);
    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE_COMBINATION);
        // Any rise in version drops all ten tables, and onCreate then rebuilds them empty. Pending
        // check-ins, unsent positions and cached routes are discarded, because no migration by
        // version is applied.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE_LATLANG_SERVER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOP_FROM_SERVER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHILD_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTELATLONG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARENTINFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGID);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGE_VALUE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENT_DETECTED);
        // Create tables again
        onCreate(db);
    }


    /*********** this Method will add the routes that comes from server to database
     *
     *
     * @param routeInfo
     */
    public void addRouteInfo(RouteInfo routeInfo) {
        SQLiteDatabase db = null;
        try {
            // This is a single plain insert into the route combination table. The empty catch
            // swallows any failure, so the caller cannot tell whether the row was stored.
            // deleteRouteCombination empties the table.
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SCHOOL_ID,        routeInfo.getSchoolId());
            values.put(KEY_SCHOOL_NAME,      routeInfo.getSchoolName());
            values.put(KEY_ROUTE_ID,         routeInfo.getRouteId());
            values.put(KEY_ROUTE_NAME,       routeInfo.getRouteName());
            values.put(KEY_SHIFT_ID,         routeInfo.getShiftId());
            values.put(KEY_SHIFT_NAME,       routeInfo.getShiftName());
            values.put(KEY_ROUTE_TYPE,       routeInfo.getRouteType());
            values.put(KEY_ROUTE_START_TIME, routeInfo.getShiftStartTime());
            values.put(KEY_ROUTE_END_TIME,   routeInfo.getShiftEndTime());

            // Inserting Row
            db.insert(TABLE_ROUTE_COMBINATION, null, values);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }


    /*********** this Method will add the route Latitude and Longitude That comes from Server to database
     *
     *
     * @param routeLatLang
     */
    public void addRouteOfServer(List<RouteLatLangServer> routeLatLang) {
        // This call assigns the shared static connection and sits outside the try block. A failure
        // to open the database therefore propagates to the caller, and no transaction is begun.
        db = getMyWritableDatabase();
        try {
            // The whole list is inserted in one transaction. If any bind or insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every point of
            // this call, so a list is either stored whole or not at all.
            db.beginTransaction();
            // The only key is the auto id, which is not bound, so OR REPLACE meets no conflict and
            // every point is appended. Calling this twice for a route stores its points twice
            // unless deleteCoordinateOfRoute runs in between.
            String selectQuery = "INSERT OR REPLACE INTO " + DatabaseHandler.TABLE_ROUTE_LATLANG_SERVER
                    + "( routeFromServerRouteId, routeFromServerLatitude, routeFromServerLongitude,routeCacheDate) VALUES (?,?,?,?)";
            SQLiteStatement s = db.compileStatement(selectQuery);
            for (int i = 0; i < routeLatLang.size(); i++) {
                // The compiled statement is reused for each element, and clearing its bindings
                // keeps values of the previous point out of this one.
                s.clearBindings();
                s.bindLong(1, routeLatLang.get(i).getRouteId());
                s.bindDouble(2, routeLatLang.get(i).getRouteLatitude());
                s.bindDouble(3, routeLatLang.get(i).getRouteLogitude());
                // bindString throws IllegalArgumentException on a null value. A point without a
                // date therefore rolls back the whole batch.
                s.bindString(4, routeLatLang.get(i).getDate());
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /*********** this Method will add the parent Information That comes from Server to database
     *
     *
     * @param parentInfo
     */
    public void addParentInfo(List<ParentInfo> parentInfo) {
        // The connection is fetched before the try block, as in addRouteOfServer, so an open
        // failure reaches the caller.
        db = getMyWritableDatabase();
        try {
            db.beginTransaction();
            // INSERT OR REPLACE acts as a plain insert here, because the table has no unique
            // column. Old guardian rows for a route remain unless deleteParentInfo runs first.
            String selectQuery = "INSERT OR REPLACE INTO " + DatabaseHandler.TABLE_PARENTINFO + "( pStudentId, pStudentName, pGaudianName,pPhoneNumber,pEmailId ,pRouteId) VALUES (?,?,?,?,?,?)";
            SQLiteStatement s = db.compileStatement(selectQuery);
            for (int i = 0; i < parentInfo.size(); i++) {
                s.clearBindings();
                s.bindLong(1, parentInfo.get(i).getpStudentId());
                // The name, phone and email fields all go through bindString. A null in any of
                // them throws, and the transaction rolls back every guardian in the list.
                s.bindString(2, parentInfo.get(i).getpStudentName());
                s.bindString(3, parentInfo.get(i).getGaurdianName());
                s.bindString(4, parentInfo.get(i).getGaurdianContactNumber());
                s.bindString(5, parentInfo.get(i).getGarudianEmailId());
                s.bindLong(6, parentInfo.get(i).getRouteId());
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /*********** this Method will add the stop Information of route That comes from Server to database
     *
     *
     * @param stopServer
     */
    public void addStopFromServer(List<StopServer> stopServer) {
        // The connection is obtained outside the try block, so an open failure propagates and no
        // transaction starts.
        db = getMyWritableDatabase();
        try {
            db.beginTransaction();
            // The only unique column is the auto id, which is not bound, so stops are appended.
            // deleteStopOfRoute removes a route's stops before fresh ones are stored.
            String selectQuery = "INSERT OR REPLACE INTO " + DatabaseHandler.TABLE_STOP_FROM_SERVER
                               + "( stopFromServerRouteId, stopFromServerStopName, stopFromServerStopId,stopFromServerStopNumber,stopFromServerLatitude,stopFromServerLongitude,stopCacheDate,stopTime,arrived ,stopDetectionRange ,stopType ,stopSchoolId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement s = db.compileStatement(selectQuery);

            for (int i = 0; i < stopServer.size(); i++) {
                s.clearBindings();
                s.bindLong(1, stopServer.get(i).getStopRouteId());
                s.bindString(2, stopServer.get(i).getStopName());
                // The stop id is bound as a number into a TEXT column, so it is stored as text.
                // Equality lookups with an unquoted integer still match it, because SQLite applies
                // the column's text affinity to the literal.
                s.bindLong(3, stopServer.get(i).getStopId());
                s.bindLong(4, stopServer.get(i).getStopNumber());
                s.bindDouble(5, stopServer.get(i).getStopLatitude());
                s.bindDouble(6, stopServer.get(i).getStopLongitude());
                s.bindString(7, stopServer.get(i).getDate());
                s.bindString(8, stopServer.get(i).getStopTime());
                // arrived is taken from the incoming object. upDateArrivedStop and
                // upDateStopArrived change it afterwards.
                s.bindLong(9, stopServer.get(i).getArrived());
                s.bindDouble(10, stopServer.get(i).getStopDetectionRange());
                // stopType and stopSchoolId are bound as doubles into INTEGER columns. SQLite
                // stores a whole-number real there as an integer, so the getInt reads in
                // getAllStop return the same numbers.
                s.bindDouble(11, stopServer.get(i).getStopType());
                s.bindDouble(12, stopServer.get(i).getStopSchoolId());
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /*********** this Method will add the Child information that comes from server to database
     *
     *
     * @param childInfo
     */
    public void addChildFromServer(List<ChildInfo> childInfo) {
        // The connection is fetched outside the try block, so an open failure propagates to the
        // caller.
        db = getMyWritableDatabase();
        try {
            db.beginTransaction();
            // No unique column is bound, so each call appends student rows. deleteChildren removes
            // a route's students, and without it the same child would appear twice in every list
            // and count.
            String selectQuery = "INSERT OR REPLACE INTO " + DatabaseHandler.TABLE_CHILD_INFO
                               + "( childInfoRouteId, childName, childId,stopId,beaconId,checkInTime,checkOutTime,sentStatusPickUp,sentStatusDropOff,beaconDetected,boardedStopId,kidArrived,checkInMode,imageUrl,grade,offBoardedStopId,checkOutMode,studentCheckinLatitude,studentCheckinLongitude,studentCheckOutLatitude,studentCheckOutLongitude,studenttypeId,studenttypeIdCheckOut,studentTripId,studentCreationDate,groupByStatus,detectionTime ,manualCheckOutOnly ,studentStopArrivalStatus,isNewStudent,studentSchoolId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement s = db.compileStatement(selectQuery);

            for (int i = 0; i < childInfo.size(); i++) {
                s.clearBindings();
                // Bind positions 1 to 31 follow the column list of this statement, which is also
                // the table order that getStudentInfo reads back. Position n here is cursor index
                // n there, which means a change to one side needs the same change on the other.
                s.bindLong(1, childInfo.get(i).getRouteId());
                s.bindString(2, childInfo.get(i).getChildName());
                s.bindLong(3, childInfo.get(i).getChildId());
                s.bindLong(4, childInfo.get(i).getStopId());
                // The beacon id, check-in and check-out times, beacon detected, image URL, grade,
                // type ids, date and detection time all go through bindString. A null in any of
                // them throws and rolls back every student of the call.
                s.bindString(5, childInfo.get(i).getBeaconId());
                s.bindString(6, childInfo.get(i).getCheckInTime());
                s.bindString(7, childInfo.get(i).getCheckOutTime());
                s.bindLong(8, childInfo.get(i).getSentStatusPickUp());
                s.bindLong(9, childInfo.get(i).getSentStatusDropOff());
                s.bindString(10, childInfo.get(i).getBeaconDetected());
                s.bindLong(11, childInfo.get(i).getBoardedStopId());
                s.bindLong(12, childInfo.get(i).getStudentArrived());
                s.bindLong(13, childInfo.get(i).getModeId());
                s.bindString(14, childInfo.get(i).getImageUrl());
                s.bindString(15, childInfo.get(i).getGrade());
                s.bindLong(16, childInfo.get(i).getOffBoardedStopId());
                s.bindLong(17, childInfo.get(i).getCheckoutMode());
                // Coordinates are bound as doubles into TEXT columns, and getStudentInfo reads
                // them back with getDouble.
                s.bindDouble(18, childInfo.get(i).getStudentLatitude());
                s.bindDouble(19, childInfo.get(i).getStudentLongitude());
                s.bindDouble(20, childInfo.get(i).getStudentCheckoutLatitude());
                s.bindDouble(21, childInfo.get(i).getStudentCheckOutLongitude());
                s.bindString(22, childInfo.get(i).getTypeId());
                s.bindString(23, childInfo.get(i).getTypeIdCheckOut());
                s.bindLong(24, childInfo.get(i).getTripId());
                s.bindString(25, childInfo.get(i).getDate());
                s.bindLong(26, childInfo.get(i).getGroupStatus());
                s.bindString(27, childInfo.get(i).getDetectionTime());
                s.bindLong(28, childInfo.get(i).getManual());
                s.bindLong(29, childInfo.get(i).getIsStopArrived());
                s.bindLong(30, childInfo.get(i).getIsNewStudent());
                s.bindLong(31, childInfo.get(i).getSchoolId());
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /*********** this Method will add the SOS information that comes from server to database
     *
     *
     * @param sos
     */
    public void addSOSFromServer(Sos sos) {
        SQLiteDatabase db = null;
        try {
            // This is a plain insert of one SOS row. Failures are swallowed by the empty catch, so
            // nothing tells the caller whether the row was stored.
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SOS_ID, sos.getSosid());
            values.put(KEY_SOS_DATE, sos.getDate());
            values.put(KEY_SOS_TEXT, sos.getSosText());

            db.insert(TABLE_SOS, null, values);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }


    /**
     * Getting all SOs information
     *
     * @return
     */
    public List<Sos> getAllSos() {
        List<Sos> sosList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String selectQuery = "SELECT  * FROM " + TABLE_SOS;
        try {
            // Reads also use the shared writable connection, the same one every other method uses.
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Sos sos = new Sos();
                    // Positions 0 to 2 follow the SOS table's column order: id, date, text.
                    sos.setSosid(cursor.getInt(0));
                    sos.setDate(cursor.getString(1));
                    sos.setSosText(cursor.getString(2));

                    sosList.add(sos);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // On an exception the rows collected so far are still returned, so a failure can yield
            // a partial list instead of an empty one.
            e.printStackTrace();
        } finally {
            closeCursorDb(cursor, db);
        }

        return sosList;
    }


    /**
     * Getting All Routes
     *
     * @return
     */
    public List<RouteInfo> getAllRouteInfo() {
        List<RouteInfo> routeInfoList = new ArrayList<RouteInfo>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_ROUTE_COMBINATION;
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    RouteInfo routeInfo = new RouteInfo();
                    // Index 0 is the auto id, so mapping starts at 1. The shift start and end
                    // times come from routeStartTIme and routeEndTIme at indexes 8 and 9.
                    routeInfo.setSchoolId(cursor.getInt(1));
                    routeInfo.setSchoolName(cursor.getString(2));
                    routeInfo.setRouteId(cursor.getInt(3));
                    routeInfo.setRouteName(cursor.getString(4));
                    routeInfo.setShiftId(cursor.getInt(5));
                    routeInfo.setShiftName(cursor.getString(6));
                    routeInfo.setRouteType(cursor.getString(7));
                    routeInfo.setShiftStartTime(cursor.getString(8));
                    routeInfo.setShiftEndTime(cursor.getString(9));

                    routeInfoList.add(routeInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorDb(cursor, db);
        }

        // return routeInfo list
        return routeInfoList;
    }


    /**
     * Getting all stops of particular route id
     *
     * @param routeId
     * @return
     */
    public List<StopServer> getAllStop(int routeId) {
        List<StopServer> stopList = new ArrayList<StopServer>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // routeId is an int concatenated into the SQL, so no argument array is needed. A route
            // with no cached stops yields an empty list.
            String selectQuery = "SELECT  * FROM " + TABLE_STOP_FROM_SERVER + " WHERE " + KEY_STOPFROMSERVER_ROUTEID + " = " + routeId;
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    StopServer stopServer = new StopServer();
                    // Index 0 is the auto id, and indexes 1 to 12 follow the stop table's column
                    // order.
                    stopServer.setStopRouteId(cursor.getInt(1));  //setStopRouteId
                    stopServer.setStopName(cursor.getString(2));
                    stopServer.setStopId(cursor.getInt(3));
                    stopServer.setStopNumber(cursor.getInt(4));
                    stopServer.setStopLatitude(cursor.getDouble(5));
                    stopServer.setStopLongitude(cursor.getDouble(6));
                    stopServer.setDate(cursor.getString(7));
                    stopServer.setStopTime(cursor.getString(8));
                    stopServer.setArrived(cursor.getInt(9));
                    stopServer.setStopDetectionRange(cursor.getDouble(10));
                    stopServer.setStopType(cursor.getInt(11));
                    stopServer.setStopSchoolId(cursor.getInt(12));
                    stopList.add(stopServer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Helper.HandleException receives the error, and whatever stops were read before it
            // are still returned.
            Helper.HandleException(e, context);
        } finally {
            closeCursorDb(cursor, db);
        }

        // return stopInfo list
        return stopList;
    }


    /**
     * Getting the update date of the stop of particular route from the stopFromServer table
     *
     * @param routeId
     * @return
     */
    public List<StopServer> getLastStopDate(int routeId) {
        List<StopServer> stopList = new ArrayList<StopServer>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // DISTINCT collapses stops that share a cache date. A route whose 12 stops were all
            // stored with the same date gives a one-element list. Two dates give two elements in
            // unspecified order, and an uncached route gives an empty list.
            String selectQuery = "SELECT DISTINCT " + KEY_STOPFROMSERVER_CACHE_DATE + " FROM " + TABLE_STOP_FROM_SERVER + " WHERE " + KEY_STOPFROMSERVER_ROUTEID + " = " + routeId;
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    StopServer stopServer = new StopServer();
                    // Only the date is set on each StopServer; every other field is left at its
                    // default.
                    stopServer.setDate(cursor.getString(0));
                    stopList.add(stopServer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        // return stopInfo list
        return stopList;
    }


    /**
     * Getting all the routeLatLang from the routeFromServer Table for this particular route
     * @return
     */

    public List<RouteLatLangServer> getAllRouteLatLang(int routeId) {
        List<RouteLatLangServer> routeLatLangServerList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // The route path is read in storage order, since the query has no ORDER BY. Rows from
            // repeated loads of the same route all come back.
            String selectQuery = "SELECT  * FROM " + TABLE_ROUTE_LATLANG_SERVER + " WHERE " + KEY_ROUTEFROMSERVER_ROUTEID + " = " + routeId;

            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    RouteLatLangServer routeLatLangServer = new RouteLatLangServer();
                    //setting the routeID
                    routeLatLangServer.setRouteId(cursor.getInt(1));
                    //setting the latitude
                    routeLatLangServer.setRouteLatitude(cursor.getDouble(2));
                    //setting the longitude
                    routeLatLangServer.setRouteLogitude(cursor.getDouble(3));
                    // Index 4 is the cache date, the last column of the path table.
                    routeLatLangServer.setDate(cursor.getString(4));

                    // Adding loaction to list
                    routeLatLangServerList.add(routeLatLangServer);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        // return location list
        return routeLatLangServerList;

    }


    /**
     * Getting the update date of the route of particular route from the routeLatLangSever table
     *
     * @param routeId
     * @return
     */
    public List<RouteLatLangServer> getLastRouteLatLangDate(int routeId) {
        List<RouteLatLangServer> routeLatLangServerList = new ArrayList<RouteLatLangServer>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // This works like getLastStopDate but for route path points. One list entry is
            // returned per distinct cache date, and only its date is filled.
            String selectQuery = "SELECT DISTINCT " + KEY_ROUTE_CACHE_DATE + " FROM " + TABLE_ROUTE_LATLANG_SERVER + " WHERE " + KEY_ROUTEFROMSERVER_ROUTEID + " = " + routeId;
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    RouteLatLangServer routeLatLangServer = new RouteLatLangServer();
                    routeLatLangServer.setDate(cursor.getString(0));
                    routeLatLangServerList.add(routeLatLangServer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return routeLatLangServerList;
    }


    /**
     * Getting the list of all the child attached to particular route
     *
     * @param routeId
     * @return
     */
    public List<ChildInfo> getAllChildInfo(int routeId) {
        List<ChildInfo> childList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // Students of every trip stored for the route are returned, sorted by boarded stop id
            // in ascending order. Students who have not boarded keep the boarded stop id loaded
            // with them and sort by that value.
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " ORDER BY "+ KEY_BOARDED_STOPID + " ASC";
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }


    /**
     * getAllStudentOfSchool
     *
     * @param routeId
     * @return
     */
    public List<ChildInfo> getAllStudentOfSchool(int routeId, int schoolId) {
        List<ChildInfo> childList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // This query applies the same filter as getNumberOfStudentAttachedToSchool, so the
            // size of this list and that count agree.
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                                                                               + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId;
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }


    /**
     * getNumberOfStudentAttachedToSchool
     *
     * @param routeId
     * @return
     */
    public int getNumberOfStudentAttachedToSchool(int routeId, int schoolId) {
        int numberOfStudent = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                    + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId;
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // The count comes from the cursor's row count, with no mapping of rows. It stays 0 if
            // the query fails.
            numberOfStudent = cursor.getCount();

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return numberOfStudent;
    }


    /**
     * Getting all the child from child info table attached to this particular  q stop
     *
     * @param routeId
     * @param stopId
     * @return
     */
    public List<ChildInfo> getAllChildInfoByStopToShow(int routeId, int stopId) {
        List<ChildInfo> childList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Students are taken when they boarded at this stop or are assigned to it. A student
            // assigned to stop 4 who boarded at stop 2 therefore appears in the lists of both
            // stops.
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                    + " AND ( " + KEY_BOARDED_STOPID + " = " + stopId +" OR " + KEY_STOPID + " = " + stopId + " ) ORDER BY "+ KEY_BOARDED_STOPID + " ASC";
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }

    /**
     * Getting all the child from child info table attached to this particular  q stop
     *
     * @param routeId
     * @param stopId
     * @return
     */
    public List<ChildInfo> getAllChildInfoByStop(int routeId, int stopId) {
        List<ChildInfo> childList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        System.out.println("StopId : " + stopId + " routeId Dataabse : " + routeId);
        // Unlike getAllChildInfoByStopToShow, this matches only the assigned stop, not where the
        // student boarded, and it applies no ordering.
        String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                + " AND " + KEY_STOPID + " = " + stopId;
        try {
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }


    /**
     * this method will update the status of the stop to arrived when the driver arrives to that stop.
     *
     * @param stopId
     */
    public void upDateArrivedStop(int stopId) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_STOP_ARRIVED, 1);

            // No route filter is applied, so every stop row with this id in any cached route
            // becomes arrived. The id is quoted because the stop id column is TEXT.
            db.update(TABLE_STOP_FROM_SERVER, values, KEY_STOPFROMSERVER_STOPID + " = '" + stopId + "'", null);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param
     */
    public void deleteRouteCombination() {
        // There is no try block, so an open or delete failure propagates. This also assigns the
        // shared static connection.
        db = getMyWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_ROUTE_COMBINATION);
        closeDatabase(db);
    }

    /**
     * @param beaconName
     * @return
     */
    public String isPickUpTime(String beaconName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String Time = null;
        try {
            // The result has three outcomes. It is null if building the query throws, for example
            // on a non-numeric tripId preference. It is a single space when no row matches, and
            // otherwise the check-in time of the first matching row.
            String selectQuery = "SELECT " + KEY_CHECKINTIME + " FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_BEACONID + " = ?"
                    + " AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
            db = getMyWritableDatabase();

            // The beacon name goes in as a bound argument, while the trip id is concatenated as an
            // integer.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});

            Time = " ";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Time = cursor.getString(cursor.getColumnIndex(KEY_CHECKINTIME));
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return Time;
    }

    /**
     * @param beaconName
     * @return
     */
    public String isBeaconDetected(String beaconName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String Time = null;
        try {
            // This matches beaconDetected, the column that check-in and check-out write, instead
            // of beaconId. A student whose row was never updated through a beacon name yields the
            // single-space result.
            String selectQuery = "SELECT " + KEY_CHECKOUTTIME + " FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_BEACON_DETECTED + " = ?"
                    + " AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});

            Time = " ";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Time = cursor.getString(cursor.getColumnIndex(KEY_CHECKOUTTIME));
            }
        } catch (NumberFormatException e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return Time;
    }

    /**
     * @param beaconName
     * @param value
     * @param modeId
     * @param latitude
     * @param longitude
     * @param typeId
     */
    public void upDatePickUpTime(String beaconName, String value, int modeId, String latitude, String longitude, String typeId) {
        SQLiteDatabase db = null;
        try {
            System.out.println("MODEID: " + modeId + " typeId: " + typeId);
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_CHECKINTIME, value);
            values.put(KEY_BEACON_DETECTED, beaconName);
            // Setting the pickup sent status to 1 makes the row appear in getDetectedStudent until
            // the sent-status methods move it on.
            values.put(KEY_SENTSTATUS_PICKUP, 1);
            // boardedStopId is taken from the stopId preference at call time, so the current stop
            // must be saved before a check-in.
            values.put(KEY_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
            values.put(KEY_STUDENT_CHECKIN_MODE, modeId); // mode by which the student was checked in
            values.put(KEY_STUDENT_CHECKIN_LATITUDE, latitude);
            values.put(KEY_STUDENT_CHECKIN_LONGITUDE, longitude);
            values.put(KEY_STUDENT_TYPEID, typeId);
            // groupByStatus follows the saved route type. A route type matching
            // Constant.pickUpRoute, ignoring case, stores the pickup check-in status, and any
            // other value stores the drop-off one.
            if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkInStatusPickUp);  // setting the groupByStatus
            } else {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkInStatusDropOff);
            }
            // Rows are matched by beacon within the saved route, with no trip filter, so every row
            // of that route carrying the beacon is changed. No exception reaches the caller,
            // because the catch is empty.
            db.update(TABLE_CHILD_INFO, values,
                    KEY_BEACONID + " = ? AND " + KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context),
                    new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param studentId
     * @param beaconName
     * @param value
     * @param modeId
     * @param latitude
     * @param longitude
     * @param typeId
     */
    public void upDatePickUpTimeByStudentId(int studentId,String beaconName, String value, int modeId, String latitude, String longitude, String typeId) {
        SQLiteDatabase db = null;
        System.out.println("pair studentId: " + studentId + " beacon: " + beaconName + " time: " + value + " mo: " + modeId + " lt: " + latitude
                + " lont: " + longitude + " typeId: " + typeId);
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_CHECKINTIME, value);
            values.put(KEY_BEACON_DETECTED, beaconName);
            values.put(KEY_SENTSTATUS_PICKUP, 1);
            // As in upDatePickUpTime, the boarded stop and the grouping status come from
            // preferences read at call time, not from the parameters.
            values.put(KEY_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
            values.put(KEY_STUDENT_CHECKIN_MODE, modeId); // mode by which the student was checked in
            values.put(KEY_STUDENT_CHECKIN_LATITUDE, latitude);
            values.put(KEY_STUDENT_CHECKIN_LONGITUDE, longitude);
            values.put(KEY_STUDENT_TYPEID, typeId);
            if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkInStatusPickUp);  // setting the groupByStatus
            } else {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkInStatusDropOff);
            }

            // This matches on child id instead of beacon, so it works for a student whose beacon
            // is missing or differs. updatedRows is the number of rows changed, and 0 means no student
            // of this route has that id.
            int updatedRows = db.update(TABLE_CHILD_INFO, values,
                                    KEY_CHILDID +" = " + studentId + " AND "+ KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context), null);

            System.out.println("pair value : " + updatedRows);

        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }


    /**
     * @param beaconName
     * @param time
     * @param modeId
     * @param latitude
     * @param longitude
     * @param typeId
     */
    public void upDateDropOffTime(String beaconName, String time, int modeId, String latitude, String longitude, String typeId) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // Unlike upDateDropOffTimeManual, this does not set offBoardedStopId, so that column
            // keeps whatever an upDateDetectedTime method last wrote.
            values.put(KEY_CHECKOUTTIME, time);
            values.put(KEY_BEACON_DETECTED, beaconName);
            // A drop-off sent status of 1 places the row in getDetectedStudent's selection.
            values.put(KEY_SENTSTATUS_DROPOFF, 1);

            values.put(KEY_STUDENT_CHECKOUT_MODE, modeId);
            values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
            values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
            values.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
            if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusPickUp);  // setting the groupByStatus
            } else {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusDropOff);
            }

            db.update(TABLE_CHILD_INFO, values, KEY_BEACONID + " = ? AND "
                    + KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context), new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param beaconName
     * @param time
     * @param modeId
     * @param typeId
     */
    public void upDateDropOffTimeInCaseOfBeaconDetection(String beaconName, String time, int modeId, String typeId) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // No coordinates and no off-boarded stop are written here. Those columns keep the
            // values from the latest upDateDetectedTime call for this beacon.
            values.put(KEY_CHECKOUTTIME, time);
            values.put(KEY_BEACON_DETECTED, beaconName);
            values.put(KEY_SENTSTATUS_DROPOFF, 1);
            values.put(KEY_STUDENT_CHECKOUT_MODE, modeId);
            values.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
            if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusPickUp);  // setting the groupByStatus
            } else {
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusDropOff);
            }

            db.update(TABLE_CHILD_INFO, values, KEY_BEACONID + " = ? AND "
                    + KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context), new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }


    /**
     * Checks out every listed student of the current route by student id.
     *
     * @param studentList
     * @param time
     * @param modeId
     * @param latitude
     * @param longitude
     * @param typeId
     */
    public void upDateDropOffTimeForManyKid(List<StudentNotCheckedOut> studentList, String time, String modeId, String latitude, String longitude, String typeId) {
        SQLiteDatabase db = null;
        System.out.println("List size database : " + studentList.size());
        try {
            db = getMyWritableDatabase();
            // There is no transaction. Each student is updated on their own, so if an exception
            // ends the loop, earlier students stay checked out and later ones are left untouched.
            for (int i = 0; i < studentList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(KEY_CHECKOUTTIME, time);
                values.put(KEY_SENTSTATUS_DROPOFF, 1);
                // Every listed student gets the same off-boarded stop, read from the stopId
                // preference on each pass.
                values.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
                // The checkout mode follows the student's detection time. A value of "0", ignoring
                // case, stores Constant.manualCheckin, and any other value stores
                // Constant.autoCheckIn. A null detection time throws at this call and ends the
                // loop through the empty catch.
                if (studentList.get(i).getBeaconDetectedTime().equalsIgnoreCase("0")) {
                    values.put(KEY_STUDENT_CHECKOUT_MODE, Constant.manualCheckin);
                } else {
                    values.put(KEY_STUDENT_CHECKOUT_MODE, Constant.autoCheckIn);
                }
                values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
                values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
                values.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
                if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {
                    values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusPickUp);  // setting the groupByStatus
                } else {
                    values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusDropOff);
                }
                System.out.println("StudentName : " + studentList.get(i).getStudentId());
                // Students are matched on child id within the saved route, so an id that is absent
                // from that route changes nothing.
                db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + studentList.get(i).getStudentId() + " AND "
                        + KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context), null);
            }
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Checks out every listed student of the current route, matching the beacon id against the student id.
     *
     * @param studentList
     * @param time
     * @param modeId
     * @param latitude
     * @param longitude
     * @param typeId
     */
    public void upDateDropOffTimeForManyKidSchoolWise(List<StudentNotCheckedOut> studentList, String time, int modeId, String latitude, String longitude, String typeId) {
        SQLiteDatabase db = null;
        System.out.println("List size database : " + studentList.size());
        try {
            db = getMyWritableDatabase();
            // The logic per student is the same as in upDateDropOffTimeForManyKid, including the
            // checkout mode taken from the detection time. Rows are matched on child id and the
            // saved route, with no transaction across the list.
            for (int i = 0; i < studentList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(KEY_CHECKOUTTIME, time);
                values.put(KEY_SENTSTATUS_DROPOFF, 1);
                values.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
                // A detection time of "0" stores Constant.manualCheckin, and any other value
                // stores Constant.autoCheckIn. A null value throws and stops the remaining
                // updates.
                if (studentList.get(i).getBeaconDetectedTime().equalsIgnoreCase("0")) {
                    values.put(KEY_STUDENT_CHECKOUT_MODE, Constant.manualCheckin);
                } else {
                    values.put(KEY_STUDENT_CHECKOUT_MODE, Constant.autoCheckIn);
                }
                values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
                values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
                values.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
                if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {
                    values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusPickUp);  // setting the groupByStatus
                } else {
                    values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusDropOff);
                }
                System.out.println("StudentName : " + studentList.get(i).getStudentId());
                db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + studentList.get(i).getStudentId() + " AND "
                        + KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context), null);
            }
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Getting the students whose pick up or drop off status is still pending (sent status 1)
     *
     * @param routeId
     * @return
     */
    public List<ChildInfo> getDetectedStudent(int routeId) {
        List<ChildInfo> childList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Rows of the route are selected across all trips when either sent status is 1. A
            // student already at 2 for pickup but at 1 for drop-off is still returned, through the
            // drop-off column.
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " AND (" + KEY_SENTSTATUS_PICKUP + " = 1"
                    + " OR " + KEY_SENTSTATUS_DROPOFF + " = 1)";
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        System.out.println("List student : " + childList.size());
        return childList;
    }

    /**
     * @param routeId
     * @return
     */
    public List<ChildInfo> getDetectedStudentDropOff(int routeId) {
        List<ChildInfo> childList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The condition is the same as in getDetectedStudent with the two tests swapped, so
            // both methods select the same set of rows.
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                    + " AND (" + KEY_SENTSTATUS_DROPOFF + " = 1 OR " + KEY_SENTSTATUS_PICKUP + " = 1)";
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }

    /**
     * @param kidId
     * @param typeIdCheck
     */
    public void upDatePickUpSentKidId(ArrayList<Integer> kidId, ArrayList<String> typeIdCheck) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            for (int i = 0; i < kidId.size(); i++) {
                ContentValues values = new ContentValues();
                // The two lists are read in step: typeIdCheck.get(i) belongs to kidId.get(i).
                // Constant.checkIn, ignoring case, marks the pickup status as sent (2), and any other type
                // marks drop off. A shorter typeIdCheck throws and stops the loop, which keeps the
                // updates already made.
                if (typeIdCheck.get(i).equalsIgnoreCase(Constant.checkIn)) {
                    values.put(KEY_SENTSTATUS_PICKUP, 2);
                } else {
                    values.put(KEY_SENTSTATUS_DROPOFF, 2);
                }
                // Rows are matched on child id alone, so the child's row in every stored route is
                // changed, not only the current one.
                db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + String.valueOf(kidId.get(i)), null);
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param kidId
     * @param typeIdCheck
     */
    public void preSentKidId(ArrayList<Integer> kidId, ArrayList<String> typeIdCheck) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            for (int i = 0; i < kidId.size(); i++) {
                ContentValues values = new ContentValues();
                // The lists are paired by index, as in upDatePickUpSentKidId, but 3 is stored.
                // getDetectedStudentInCrashOrKilled still selects a row holding 3, and
                // getDetectedStudent does not.
                if (typeIdCheck.get(i).equalsIgnoreCase(Constant.checkIn)) {
                    values.put(KEY_SENTSTATUS_PICKUP, 3);
                } else {
                    values.put(KEY_SENTSTATUS_DROPOFF, 3);
                }
                db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + String.valueOf(kidId.get(i)), null);
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param kidId
     * @param typeIdCheck
     */
    public void detectionStageKidId(ArrayList<Integer> kidId, ArrayList<String> typeIdCheck) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            for (int i = 0; i < kidId.size(); i++) {
                System.out.println("KIDID: " + String.valueOf(kidId.get(i)));
                ContentValues values = new ContentValues();
                // This stores 1 again, which returns the child to getDetectedStudent's selection.
                // A typeIdCheck shorter than kidId throws at get(i), and the empty catch ends the
                // loop with earlier rows already changed.
                if (typeIdCheck.get(i).equalsIgnoreCase(Constant.checkIn)) {
                    values.put(KEY_SENTSTATUS_PICKUP, 1);
                } else {
                    values.put(KEY_SENTSTATUS_DROPOFF, 1);
                }
                db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + String.valueOf(kidId.get(i)), null);
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param kidId
     */
    public void upDateDropOffSentKidId(ArrayList<Integer> kidId) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            for (int i = 0; i < kidId.size(); i++) {
                ContentValues values = new ContentValues();
                // Only the drop-off column changes here, with no type check, and it is set to 2
                // for each listed child id across all stored routes.
                values.put(KEY_SENTSTATUS_DROPOFF, 2);
                db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + String.valueOf(kidId.get(i)), null);
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param beaconName
     * @param stopId
     * @return
     */
    public String isBeaconDetectedDropOff(String beaconName, int stopId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String Time = null;
        try {
            // This is the same lookup as isBeaconDetected, narrowed to students whose assigned
            // stop is stopId. It returns null on a query-building failure, a single space when
            // nothing matches, and otherwise the first row's checkout time.
            String selectQuery = "SELECT " + KEY_CHECKOUTTIME + " FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_BEACON_DETECTED + " = ?"
                    + " AND " + KEY_STOPID + " = " + stopId + " AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});

            Time = " ";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Time = cursor.getString(cursor.getColumnIndex(KEY_CHECKOUTTIME));
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return Time;
    }

    /**
     * @param routeId
     * @return
     */
    public ArrayList<Integer> getStopIdFromChild(int routeId) {
        ArrayList<Integer> stopIdList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The list holds one entry per student of the route and trip, with duplicates kept.
            // Boarded stops 3, 1, 3 give [1, 3, 3].
            String selectQuery = "SELECT " + KEY_BOARDED_STOPID + " FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = " + routeId
                    + " AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )  ORDER BY " + KEY_BOARDED_STOPID + " ASC";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int stopId = cursor.getInt(cursor.getColumnIndex(KEY_BOARDED_STOPID));
                    stopIdList.add(stopId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return stopIdList;
    }

    /**
     * @param routeId
     * @return
     */
    public List<StopServer> getArrivedState(int routeId) {
        List<StopServer> stopList = new ArrayList<StopServer>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Only stops with arrived exactly 1 are returned, mapped from the same column
            // positions as getAllStop.
            String selectQuery = "SELECT  * FROM " + TABLE_STOP_FROM_SERVER + " WHERE " + KEY_STOPFROMSERVER_ROUTEID + " = " + routeId + " AND " + KEY_STOP_ARRIVED + " = 1";
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    StopServer stopServer = new StopServer();
                    stopServer.setStopRouteId(cursor.getInt(1));  //setStopRouteId
                    stopServer.setStopName(cursor.getString(2));
                    stopServer.setStopId(cursor.getInt(3));
                    stopServer.setStopNumber(cursor.getInt(4));
                    stopServer.setStopLatitude(cursor.getDouble(5));
                    stopServer.setStopLongitude(cursor.getDouble(6));
                    stopServer.setDate(cursor.getString(7));
                    stopServer.setStopTime(cursor.getString(8));
                    stopServer.setArrived(cursor.getInt(9));
                    stopServer.setStopDetectionRange(cursor.getDouble(10));
                    stopServer.setStopType(cursor.getInt(11));
                    stopServer.setStopSchoolId(cursor.getInt(12));

                    stopList.add(stopServer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        // return stopInfo list
        return stopList;
    }

    /**
     * @param routeid
     */
    public void upDateStopArrived(int routeid) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // arrived is set to 0 for every stop of the route, clearing the marks that
            // upDateArrivedStop made.
            values.put(KEY_STOP_ARRIVED, 0);
            db.update(TABLE_STOP_FROM_SERVER, values, KEY_STOPFROMSERVER_ROUTEID + " = " + routeid, null);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param routeid
     * @param stopId
     */
    public void upDateStudentArrivalStatus(int routeid, int stopId) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_STUDENT_ARRIVED, 1);
            // Students assigned to the stop within the current trip are marked with kidArrived =
            // 1. Parsing of the tripId preference happens inside the try, so a bad value means no
            // update.
            db.update(TABLE_CHILD_INFO, values, KEY_ROUTEIDC + " = " + routeid +
                            " AND " + KEY_STOPID + " = " + stopId + " AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)), null);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param routeId
     * @return
     */
    public int getAllStudentDetected(int routeId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // This counts students of the route and trip whose check-in time is anything other
            // than '00-00-00'. It applies the same condition as checkInCount.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_CHECKINTIME
                               + " <> '00-00-00' AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " ) ";

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * @param routeId
     * @return
     */
    public int getAllStudentCheckedOut(int routeId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The counterpart for checkout: rows of the current trip whose checkout time differs
            // from '00-00-00'.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = "+ routeId + " AND "+ KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context))
                               + " AND " + KEY_CHECKOUTTIME + " <> '00-00-00' )";

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * @param routeId
     * @param stopId
     * @return
     */
    public int getAllStudentOnStop(int routeId, int stopId) {
        int count = 0;
        //No need to check for trip id;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The count covers every trip, because no trip filter is applied. A student stored for
            // two trips at this stop counts twice.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_STOPID + " = "
                               + stopId;

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * @param routeId
     * @param stopId
     * @return
     */
    public int getAllStudentBoardedOnStop(int routeId, int stopId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // This counts by boardedStopId, the stop saved at check-in, so it reflects where
            // students actually boarded rather than where they are assigned.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = " + routeId + " AND "
                               + KEY_BOARDED_STOPID + " = " + stopId + " AND " + KEY_CHECKINTIME
                               + " <> '00-00-00' AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " ) ";

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * @param routeId
     * @return
     */
    public int checkInCount(int routeId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = "+ routeId +
                               " AND " + KEY_CHECKINTIME + " <> '00-00-00' AND "
                               + KEY_STUDENT_TRIPID +" = "+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId",context))+" )";

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (NumberFormatException e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * Students of the route and current trip whose checkout time is not '00-00-00' are counted,
     * and the result is 0 on any error.
     */
    public int checkOutCount(int routeId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_CHECKOUTTIME +
                    " <> '00-00-00' AND " + KEY_STUDENT_TRIPID +" = "+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId",context))+" )";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * Getting all the student who has been detected and not checked out
     * @return
     * @param routeId
     */

    public List<StudentNotCheckedOut> getAllStudentWhichAreNotCheckOut(int routeId) {
        List<StudentNotCheckedOut> studentNotCheckOutList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // A student qualifies when checked in, still holding '00-00-00' as checkout time, and
            // in the current trip. Each result pairs the child id with its detectionTime.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = "+ routeId +
                                 " AND " + KEY_CHECKINTIME + " <> '00-00-00' AND " + KEY_CHECKOUTTIME + " = '00-00-00' AND "
                               + KEY_STUDENT_TRIPID +" = "+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId",context))+" )";

            db = getMyWritableDatabase();
            cursor=db.rawQuery(selectQuery,null);
            System.out.println("List Of Student database : "+cursor.getCount());
            // moveToFirst alone already returns false on an empty cursor, so the getCount test
            // only repeats that check.
            if (cursor.getCount()>0 && cursor.moveToFirst()) {
                do {
                    int studentId=cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
                    // Detection times are read by column name. upDateDropOffTimeForManyKid later
                    // turns a value of "0" into a manual checkout.
                    String beaconDetectedTime= cursor.getString(cursor.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
                    studentNotCheckOutList.add(new StudentNotCheckedOut(studentId, beaconDetectedTime ));
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            Helper.HandleException(e,context);
        }finally {
            closeCursorDb(cursor,db);
        }
        return studentNotCheckOutList;
    }

    /**
     * Getting all the checked in students of the current stop's school which have not been checked out
     * @return
     * @param routeId
     */
    public List<StudentNotCheckedOut> getAllStudentWhichAreNotCheckOutOfParticularSchool(int routeId) {
        List<StudentNotCheckedOut> studentNotCheckOutList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Constant.STOP_SCHOOL_ID is read while the query string is built, so it must hold the
            // current stop's school before the call.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = "+ routeId +
                    " AND " + KEY_CHECKINTIME + " <> '00-00-00' AND " + KEY_CHECKOUTTIME + " = '00-00-00' AND "
                    + KEY_STUDENT_SCHOOL_ID +" = "+Constant.STOP_SCHOOL_ID +" AND "+ KEY_STUDENT_TRIPID +" = "+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId",context))+" )";
            System.out.println("pair  " + selectQuery);
            db = getMyWritableDatabase();
            cursor=db.rawQuery(selectQuery,null);
            System.out.println("List Of Student database : "+cursor.getCount());
            if (cursor.getCount()>0 && cursor.moveToFirst()) {
                do {
                    int studentId=cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
                    String beaconDetectedTime= cursor.getString(cursor.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
                    studentNotCheckOutList.add(new StudentNotCheckedOut(studentId, beaconDetectedTime ));
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            Helper.HandleException(e,context);
        }finally {
            closeCursorDb(cursor,db);
        }
        return studentNotCheckOutList;
    }

    /**
     * @param routeId
     */
    public void deleteStopOfRoute(int routeId) {
        SQLiteDatabase db = null;
        try {
            // Deletes the route's stops. Errors are swallowed by the empty catch, so nothing tells
            // the caller whether any row was removed.
            String selectQuery = "DELETE FROM " + TABLE_STOP_FROM_SERVER + " WHERE " + KEY_STOPFROMSERVER_ROUTEID + " = " + routeId;
            db = getMyWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param routeId
     */
    public void deleteChildren(int routeId) {
        SQLiteDatabase db = null;
        try {
            // Removes every student row of the route, for all trips, including any check-ins not
            // yet marked as sent.
            String selectQuery = "DELETE FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId;
            db = getMyWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param routeId
     */

    public void deleteParentInfo(int routeId) {
        SQLiteDatabase db = null;
        try {
            // Removes the guardians stored with this route id. Without it, addParentInfo would
            // append a second copy of them.
            String selectQuery = "DELETE FROM " + TABLE_PARENTINFO + " WHERE " + P_ROUTE_ID + " = " + routeId;
            db = getMyWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * @param routeId
     */
    public void deleteCoordinateOfRoute(int routeId) {
        SQLiteDatabase db = null;
        try {
            // Removes all path points of the route, so that addRouteOfServer can store a fresh set
            // without duplicates.
            String selectQuery = "DELETE FROM " + TABLE_ROUTE_LATLANG_SERVER + " WHERE " + KEY_ROUTEFROMSERVER_ROUTEID + " = " + routeId;
            db = getMyWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * * @param routeId
     *
     * @return
     * @param routeId
     * @param stopId
     */
    public int getAllStudentBoardededAnyWhere(int routeId, int stopId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // This uses the assigned stop rather than boardedStopId, so a student assigned here
            // counts no matter which stop they boarded at.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_STOPID + " = "
                               + stopId + " AND " + KEY_CHECKINTIME + " <> '00-00-00' AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * @param routeId
     * @return
     */
    public int getTotalStudentCheckedInOnly(int routeId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Counts students of the route and trip who are checked in but not checked out. The
            // WHERE clause has no outer parentheses, which makes no difference because it only
            // joins terms with AND.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE "+ KEY_ROUTEIDC + " = "+ routeId +
                               " AND "+ KEY_CHECKINTIME + " <> '00-00-00' AND "+ KEY_CHECKOUTTIME + " = '00-00-00' AND "
                               + KEY_STUDENT_TRIPID +" = "+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId",context));
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (NumberFormatException e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * @param routeId
     * @return
     */
    public int getTotalStudentCheckedOutOnly(int routeId, int stopId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Students assigned to this stop who are checked in but still hold '00-00-00' as
            // checkout time in the current trip are counted.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_STOPID + " = "
                               + stopId + " )  AND " + KEY_CHECKINTIME + " <> '00-00-00' AND "
                               + KEY_CHECKOUTTIME + " = '00-00-00' AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * @param routeId
     * @return
     */
    public int getTotalStudentCheckedOutOfSchool(int routeId, int schoolId) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The same checked-in but not-checked-out count, limited to one school on the route
            // instead of one stop.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_ROUTEIDC + " = " + routeId
                               + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND " + KEY_CHECKINTIME
                               + " <> '00-00-00' AND " + KEY_CHECKOUTTIME + " = '00-00-00' AND " + KEY_STUDENT_TRIPID
                               + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " ) ";

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return count;
    }

    /**
     * * @param storedLatLong
     */
    public void addLatLong(StoredLatLong storedLatLong) {

        SQLiteDatabase db = null;
        try {
            // The sequence id is assigned by SQLite. Rows stored with a sent status of 0 are the
            // only ones that sendLatLong returns later.
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SENT_STATUS, storedLatLong.getSentStatus());
            values.put(STORED_LATITUDE, storedLatLong.getRouteLatitude());
            values.put(STORED_LONGITUDE, storedLatLong.getRouteLongitude());
            values.put(STORED_TIME, storedLatLong.getTime());
            values.put(STORED_STOPID, storedLatLong.getStopId());

            // Inserting storedLatLong
            db.insert(TABLE_ROUTELATLONG, null, values);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }




    }

    /**
     * @return
     */
    public List<StoredLatLong> sendLatLong() {
        List<StoredLatLong> storedLatLongsList = new ArrayList<StoredLatLong>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Rows are returned in the order SQLite yields them, since no ORDER BY is given.
            // Callers that need a range should take the smallest and largest sequence from the
            // list.
            String selectQuery = "SELECT  * FROM " + TABLE_ROUTELATLONG + " WHERE " + SENT_STATUS + " = 0";
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    StoredLatLong storedLatLong = new StoredLatLong();
                    // Index 0 is the sequence id. The caller passes it back to
                    // updateStoredLatLongStatus to mark the batch.
                    storedLatLong.setSequence(cursor.getInt(0));
                    storedLatLong.setSentStatus(cursor.getInt(1));
                    storedLatLong.setRouteLatitude(cursor.getDouble(2));
                    storedLatLong.setRouteLongitude(cursor.getDouble(3));
                    storedLatLong.setTime(cursor.getString(4));
                    storedLatLong.setStopId(cursor.getInt(5));
                    storedLatLongsList.add(storedLatLong);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return storedLatLongsList;
    }

    /**
     * @param intial
     * @param last
     */
    public void updateStoredLatLongStatus(int intial, int last) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SENT_STATUS, 1);
            // The range is inclusive. updateStoredLatLongStatus(5, 9) marks sequence ids 5 to 9,
            // which is five rows, while a row stored afterwards as 10 stays at 0. If intial is
            // greater than last, nothing changes.
            db.update(TABLE_ROUTELATLONG, values, SEQUENCE_ID + " >= " + intial + " AND " + SEQUENCE_ID + "  <= " + last, null);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    public void deleteStoredLatlang() {
        // There is no try block, so a failure propagates. Every recorded position is removed,
        // whether sent or not.
        SQLiteDatabase db = getMyWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_ROUTELATLONG);
        closeDatabase(db);
    }

    public String getName(int studentId) {
        String name = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The name is looked up by child id within the current trip, across all routes.
            String selectQuery = "SELECT " + KEY_CHILD_NAME + " FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_CHILDID + " = " + studentId +
                                " AND "+ KEY_STUDENT_TRIPID +" = "+ Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // The loop keeps the last matching row's name. The result is an empty string when
            // nothing matches or the query fails.
            if (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex(KEY_CHILD_NAME));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return name;
    }

    public String getNameByBeacon(String beaconId) {
        String name = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Like getName but keyed by the bound beacon id. It returns the last match, or an
            // empty string.
            String selectQuery = "SELECT " + KEY_CHILD_NAME + " FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_BEACONID + " = ?"
                               + " AND " + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconId)});
            if (cursor.moveToFirst()) {
                do {
                    name = cursor.getString(cursor.getColumnIndex(KEY_CHILD_NAME));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return name;
    }

    public String getStopNameById(int stopId) {
        String stopName = "";
        //No need to check for trip id;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // This returns an empty string when no stop matches, whereas getStopNameFromStopId
            // returns "-1", so callers must test the sentinel of the method they use.
            String selectQuery = "SELECT " + KEY_STOPFROMSERVER_STOPNAME + " FROM " + TABLE_STOP_FROM_SERVER + " WHERE " + KEY_STOPFROMSERVER_STOPID + " = " + stopId;
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    stopName = cursor.getString(cursor.getColumnIndex(KEY_STOPFROMSERVER_STOPNAME));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return stopName;
    }

    public String getDetectedTime(String beaconName) {
        // "-1" is returned when no row matches or the query fails. Otherwise the detection time of
        // the last matching row is returned.
        String detectedTime = "-1";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            //No need to check for trip id;

            String selectQuery = "SELECT " + KEY_STUDENT_UPDATE_DETECTION_TIME + " FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_BEACONID + " = ?"
                               + " AND " + KEY_STUDENT_STOP_ARRIVAL_STATUS + " = " + Constant.stopArrivalStatus;

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});
            if (cursor.moveToFirst()) {
                do {
                    detectedTime = cursor.getString(cursor.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return detectedTime;
    }

    /**
     * There is no route, trip or arrival filter, so the last row carrying this beacon in the whole
     * table decides the result, and "-1" is returned when there is none.
     */
    public String getDetectedTimePickUp(String beaconName) {
        String detectedTime = "-1";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            //No need to check for trip id;
            String selectQuery = "SELECT " + KEY_STUDENT_UPDATE_DETECTION_TIME + " FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_BEACONID
                               + " = ?";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});
            if (cursor.moveToFirst()) {
                do {
                    detectedTime = cursor.getString(cursor.getColumnIndex(KEY_STUDENT_UPDATE_DETECTION_TIME));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return detectedTime;
    }

    protected int isLassStopArrived(int lastStop) {
        int stopArrived = 0;
        //No need to check for trip id;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The stop is picked by its stop number within the saved route. The arrived flag of
            // the last matching row is returned, or 0 when no stop has that number.
            String selectQuery = "SELECT * FROM " + TABLE_STOP_FROM_SERVER + " WHERE " + KEY_STOPFROMSERVER_STOPNUMBER + " = " +
                    lastStop + " AND " + KEY_STOPFROMSERVER_ROUTEID + " = " +Helper.loadSavedPreferenceInteger("routeId",context);
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    stopArrived = cursor.getInt(cursor.getColumnIndex(KEY_STOP_ARRIVED));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return stopArrived;
    }

    public int getAllChild() {
        int allchildren = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Counts student rows across all routes and trips, which gives 0 for an empty table
            // and also when the query fails.
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO;
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            allchildren = cursor.getCount();
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return allchildren;
    }

    public void routePresent() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT DISTINCT " + KEY_ROUTEIDC + " FROM " + TABLE_CHILD_INFO;

            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows
            if (cursor.moveToFirst()) {
                do {
                    int routeId = cursor.getInt(cursor.getColumnIndex(KEY_ROUTEIDC));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
    }

    /**
     * Getting the students whose pick up or drop off status is pending (sent status 1) or in sending (sent status 3)
     * @param routeId
     * @return
     */
    public List<ChildInfo> getDetectedStudentInCrashOrKilled(int routeId) {
        List<ChildInfo> childList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Rows where either sent status is 1 or 3 are selected, across all trips of the route,
            // so students at 3 are included with the pending ones.
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " AND (" + KEY_SENTSTATUS_PICKUP + " = 1"
                    + " OR " + KEY_SENTSTATUS_DROPOFF + " = 1 OR " + KEY_SENTSTATUS_PICKUP + " = 3" + " OR "+ KEY_SENTSTATUS_DROPOFF + " = 3)";
            db = getMyWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }

    /**
     * Getting the list of all the child on the board of the current stop currently the driver is at.
     * @param routeId
     * @return
     */
    public List<ChildInfo> getAllChildInfoOnBoard(int routeId) {
        List<ChildInfo> childList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            // The layout depends on the route type and stop type read from preferences. Only a
            // pickup route at a stop whose type equals Constant.STOP_TYPE_SCHOOL gets the
            // three-part grouping.
            if (Helper.loadSavedPreferenceString("routeType", context).equalsIgnoreCase(Constant.pickUpRoute)) {

                if (Helper.loadSavedPreferenceInteger("stopType", context) == Constant.STOP_TYPE_SCHOOL) {

                    String selectQuery1 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_STUDENT_GROUPBY_STATUS + " = 1";

                    String selectQuery2 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_STUDENT_GROUPBY_STATUS + " = 0";

                    String selectQuery3 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_STUDENT_GROUPBY_STATUS + " = 2";
                    Cursor cursor1 = db.rawQuery(selectQuery1, null);
                    Cursor cursor2 = db.rawQuery(selectQuery2, null);
                    Cursor cursor3 = db.rawQuery(selectQuery3, null);
                    // MergeCursor concatenates the three results: groupByStatus 1 first, then 0,
                    // then 2. With statuses 0, 2, 1 stored, the list comes out 1, 0, 2. Closing
                    // the merged cursor closes all three.
                    cursor = new MergeCursor(new Cursor[]{cursor1, cursor2, cursor3});
                } else {  //otherwise make the group as it was earlier.
                    // Sorting by groupByStatus descending puts the highest status first, so
                    // statuses 0, 2, 1 come out 2, 1, 0. Rows whose status is NULL sort last.
                    String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " ORDER BY " + KEY_STUDENT_GROUPBY_STATUS + " DESC";
                    cursor = db.rawQuery(selectQuery, null);
                }
            } else {  // in case of drop off
                String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " ORDER BY " + KEY_STUDENT_GROUPBY_STATUS + " DESC";
                cursor = db.rawQuery(selectQuery, null);
            }

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }


    /**
     * Getting the students of a school on the route, grouped by their check status.
     * @param routeId
     * @return
     */
    public List<ChildInfo> getStudentOnBasisOfSchool(int routeId, int schoolId) {
        List<ChildInfo> childList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();

                    // The three queries split the school's students by groupByStatus 1, 0 and 2.
                    // Students with any other status are left out of the list.
                    String selectQuery1 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                                        + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND " + KEY_STUDENT_GROUPBY_STATUS + " = 1";

                    String selectQuery2 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                                        + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND " + KEY_STUDENT_GROUPBY_STATUS + " = 0";

                    String selectQuery3 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                                        + " AND " + KEY_STUDENT_SCHOOL_ID + " = " + schoolId + " AND " + KEY_STUDENT_GROUPBY_STATUS + " = 2";
                    Cursor cursor1 = db.rawQuery(selectQuery1, null);
                    Cursor cursor2 = db.rawQuery(selectQuery2, null);
                    Cursor cursor3 = db.rawQuery(selectQuery3, null);
                    // The merged cursor yields status 1 rows, then 0, then 2, and closeCursorDb on
                    // it closes all three cursors.
                    cursor = new MergeCursor(new Cursor[]{cursor1, cursor2, cursor3});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }


    public List<ParentInfo> getParentInfo(int studentId) {
        List<ParentInfo> parentInfoList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Guardians are matched by student id across all routes, so a student stored for two
            // routes returns both sets of guardian rows.
            String selectQuery = "SELECT  * FROM " + TABLE_PARENTINFO + " WHERE " + P_STUDENT_ID + " = " + studentId;

            db = getMyWritableDatabase();

            // Select All Query
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ParentInfo parentInfo = new ParentInfo();
                    // Positions 0 to 5 follow the guardian table, which has no id column in front.
                    parentInfo.setpStudentId(cursor.getInt(0));
                    parentInfo.setpStudentName(cursor.getString(1));
                    parentInfo.setGaurdianName(cursor.getString(2));
                    parentInfo.setGaurdianContactNumber(cursor.getString(3));
                    parentInfo.setGarudianEmailId(cursor.getString(4));
                    parentInfo.setRouteId(cursor.getInt(5));
                    // Adding parentInfo to list
                    parentInfoList.add(parentInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return parentInfoList;
    }

    /**
     * Setting all the information in the childInfo Object.
     *
     * @param cursor
     * @return
     */
    private ChildInfo getStudentInfo(Cursor cursor) {
        // The cursor must come from SELECT * on the student table and be positioned on a row. A
        // projection with fewer columns would shift or break these positional reads.
        ChildInfo childInfo = new ChildInfo();
        childInfo.setRouteId(cursor.getInt(1));
        childInfo.setChildName(cursor.getString(2));
        childInfo.setChilId(cursor.getInt(3));
        childInfo.setStopId(cursor.getInt(4));
        childInfo.setBeaconId(cursor.getString(5));
        childInfo.setCheckInTime(cursor.getString(6));
        childInfo.setCheckOutTime(cursor.getString(7));
        childInfo.setSentStatusPickUp(cursor.getInt(8));
        childInfo.setSentStatusDropOff(cursor.getInt(9));
        childInfo.setBeaconDetected(cursor.getString(10));
        childInfo.setBoardedStopId(cursor.getInt(11));
        childInfo.setStudentArrived(cursor.getInt(12));
        childInfo.setModeId(cursor.getInt(13));
        childInfo.setImageUrl(cursor.getString(14));
        childInfo.setGrade(cursor.getString(15));
        childInfo.setOffBoardedStopId(cursor.getInt(16));
        childInfo.setCheckoutMode(cursor.getInt(17));
        // The check-in and checkout coordinates are stored as text and read back as doubles here.
        childInfo.setStudentLatitude(cursor.getDouble(18));
        childInfo.setStudentLongitude(cursor.getDouble(19));
        childInfo.setStudentCheckoutLatitude(cursor.getDouble(20));
        childInfo.setStudentCheckOutLongitude(cursor.getDouble(21));
        childInfo.setTypeId(cursor.getString(22));
        childInfo.setTypeIdCheckOut(cursor.getString(23));
        childInfo.setTripId(cursor.getInt(24));
        childInfo.setDate(cursor.getString(25));
        childInfo.setGroupStatus(cursor.getInt(26));
        childInfo.setDetectionTime(cursor.getString(27));
        childInfo.setManual(cursor.getInt(28));
        childInfo.setIsStopArrived(cursor.getInt(29));
        childInfo.setIsNewStudent(cursor.getInt(30));
        childInfo.setSchoolId(cursor.getInt(31));
        return childInfo;
    }

    public void upDateDetectedTime(String beaconName, String latitude, String longitude) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();

            System.out.println("CheckOut Stop SchoolId: " + Constant.STOP_SCHOOL_ID);
            // The detection time is always the current local time from Helper.localTimeSave, not a
            // value passed in by the caller.
            values.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.localTimeSave());
            values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
            values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
            values.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
            // Only rows whose checkout time equals Constant.studentNotCheckedOut and whose school
            // equals Constant.STOP_SCHOOL_ID change. After a checkout time is written, further
            // sightings leave detectionTime alone.
            db.update(TABLE_CHILD_INFO, values, KEY_BEACONID + " = ? AND " + KEY_ROUTEIDC + " = "
                    + Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '" + Constant.studentNotCheckedOut + "' AND "
                                                                           + KEY_STUDENT_SCHOOL_ID +" = " + Constant.STOP_SCHOOL_ID, new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {

        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * @param beaconName
     * @param latitude
     * @param longitude
     */
    public void upDateCheckOutTimeIfAlReadyDetectedAndNotCheckOut(String beaconName, String latitude, String longitude) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // This is the same update as upDateDetectedTime without the school filter. Any
            // not-checked-out student of the saved route who carries this beacon is updated.
            values.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.localTimeSave());
            values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
            values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
            values.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));

            db.update(TABLE_CHILD_INFO, values, KEY_BEACONID + " = ? AND " + KEY_ROUTEIDC + " = "
                    + Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '" + Constant.studentNotCheckedOut + "'", new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {

        }
        finally {
            closeDatabase(db);
        }
    }

    public void upDateDetectedTimeStopWise(String beaconName, String latitude, String longitude) {
        // The connection and values are prepared before the try block, so an open failure
        // propagates instead of being swallowed.
        SQLiteDatabase db = getMyWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.localTimeSave());
        values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
        values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
        values.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId", context));
        try {
            // The filter also requires the stop arrival status, so only students of stops already
            // marked by updateStopArrivalStatusInChildTable get the new detection time.
            db.update(TABLE_CHILD_INFO, values, KEY_BEACONID + " = ? AND " + KEY_ROUTEIDC + " = "
                    + Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '" + Constant.studentNotCheckedOut
                    + "' AND  "+ KEY_STUDENT_STOP_ARRIVAL_STATUS +" = " + Constant.stopArrivalStatus , new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }

    public void upDateDetectedTimeDropOff(String beaconName) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // Only the detection time is written here, and it comes from Helper.getlocalTime
            // rather than the localTimeSave that the other detection updates use.
            values.put(KEY_STUDENT_UPDATE_DETECTION_TIME, Helper.getlocalTime());
            db.update(TABLE_CHILD_INFO, values, KEY_BEACONID + " = ? AND " + KEY_ROUTEIDC + " = "
                    + Helper.loadSavedPreferenceInteger("routeId", context) + " AND " + KEY_CHECKOUTTIME + " = '" + Constant.studentNotCheckedOut + "'", new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {

        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * @param studentId
     * @param manualCheckValue
     */
    public void onlyManualCheckOut(int studentId, int manualCheckValue) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // Writes the manual-checkout flag for one child id within the saved route. Errors are
            // swallowed.
            values.put(KEY_STUDENT_ONLY_MANUAL_CHECK, manualCheckValue);
            db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + studentId + " AND " + KEY_ROUTEIDC + " = "
                    + Helper.loadSavedPreferenceInteger("routeId", context), null);
        } catch (Exception e) {

        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * @param studentId
     * @param manualCheckValue
     */
    public void onlyManualCheckOutByStudentId(int studentId, int manualCheckValue) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // This performs the same update as onlyManualCheckOut.
            values.put(KEY_STUDENT_ONLY_MANUAL_CHECK, manualCheckValue);
            db.update(TABLE_CHILD_INFO, values, KEY_CHILDID +" = "+ studentId +" AND "+ KEY_ROUTEIDC + " = "
                            + Helper.loadSavedPreferenceInteger("routeId", context), null);
        } catch (Exception e) {

        }
        finally {
            closeDatabase(db);
        }
    }

    /*
      @param stopId
     *@param routeId
     */
    public void updateStopArrivalStatusInChildTable(int stopId, int routeId) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            // Every student assigned to the stop on this route is marked, across all trips. The
            // lookups that filter on the arrival status then include those students.
            values.put(KEY_STUDENT_STOP_ARRIVAL_STATUS, Constant.stopArrivalStatus);
            db.update(TABLE_CHILD_INFO, values, KEY_STOPID +" = "+ stopId +" AND "+ KEY_ROUTEIDC + " = "+ routeId ,null);
        } catch (Exception e) {
        }
        finally {
            closeDatabase(db);
        }
    }

    /**
     * @param routeId
     * @param stopId
     * @return
     */
    public List<ChildInfo> getAllStudentNotCheckedOutOfStopAndEarlyArrivedStop(int routeId, int stopId) {
        List<ChildInfo> childList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The first part takes students of other stops already marked as arrived who are
            // checked in but not checked out.
            String selectQuery1 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId + " AND " + KEY_CHECKINTIME + " <> '00-00-00' AND "
                    + KEY_CHECKOUTTIME + " = '00-00-00' AND " + KEY_STUDENT_STOP_ARRIVAL_STATUS + " = " + Constant.stopArrivalStatus + " AND " + KEY_STOPID + " <> " + stopId;
            // The second part takes students who boarded at or are assigned to this stop, ordered
            // by boarded stop.
            String selectQuery2 = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_ROUTEIDC + " = " + routeId
                    + " AND ( " + KEY_BOARDED_STOPID + " = " + stopId + " OR " + KEY_STOPID + " = " + stopId + " ) ORDER BY " + KEY_BOARDED_STOPID + " ASC";
            db = getMyWritableDatabase();
            Cursor cursor1 = db.rawQuery(selectQuery1, null);
            Cursor cursor2 = db.rawQuery(selectQuery2, null);

            // The merged cursor lists the first query's rows before the second's, and closing it
            // closes both underlying cursors.
            cursor = new MergeCursor(new Cursor[]{cursor1, cursor2});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return childList;
    }

    public void upDateDropOffTimeManual(String beaconName, String time, int modeId, String latitude, String longitude, String typeId) {
        SQLiteDatabase db = null;
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_CHECKOUTTIME, time);
            values.put(KEY_BEACON_DETECTED, beaconName);
            values.put(KEY_SENTSTATUS_DROPOFF, 1);
            // Unlike upDateDropOffTime, this also saves the current stop preference as the
            // off-boarded stop.
            values.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId",context) );
            values.put(KEY_STUDENT_CHECKOUT_MODE, modeId);
            values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
            values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
            values.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
            if(Helper.loadSavedPreferenceString("routeType",context).equalsIgnoreCase(Constant.pickUpRoute)){
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusPickUp);  // setting the groupByStatus
            }else{
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusDropOff);
            }

            db.update(TABLE_CHILD_INFO, values, KEY_BEACONID + " = ? AND "
                    + KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context), new String[]{String.valueOf(beaconName)});
        } catch (Exception e) {

        }
        finally {
            closeDatabase(db);
        }
    }

    public void upDateDropOffTimeManualByStudentId(int studentId,String beaconName, String time, int modeId, String latitude, String longitude, String typeId) {
        SQLiteDatabase db = null;
        System.out.println("Pairs check d : " + studentId + " modeId : " + modeId + " typeId: " + typeId);
        try {
            db = getMyWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_CHECKOUTTIME, time);
            values.put(KEY_BEACON_DETECTED, beaconName);
            values.put(KEY_SENTSTATUS_DROPOFF, 1);
            values.put(KEY_OFF_BOARDED_STOPID, Helper.loadSavedPreferenceInteger("stopId",context) );
            values.put(KEY_STUDENT_CHECKOUT_MODE, modeId);
            values.put(KEY_STUDENT_CHECKOUT_LATITUDE, latitude);
            values.put(KEY_STUDENT_CHECKOUT_LONGITUDE, longitude);
            values.put(KEY_STUDENT_TYPEID_CHECKOUT, typeId);
            if(Helper.loadSavedPreferenceString("routeType",context).equalsIgnoreCase(Constant.pickUpRoute)){
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusPickUp);  // setting the groupByStatus
            }else{
                values.put(KEY_STUDENT_GROUPBY_STATUS, Constant.checkOutStatusDropOff);
            }

            // This matches on child id within the saved route instead of the beacon, so a student
            // can be checked out even when the beacon name does not match their row.
            db.update(TABLE_CHILD_INFO, values, KEY_CHILDID + " = " + studentId +" AND "
                                            + KEY_ROUTEIDC + " = " + Helper.loadSavedPreferenceInteger("routeId", context), null);
        } catch (Exception e) {

        }
        finally {
            closeDatabase(db);
        }
    }

    // only the cursor is closed; the shared database stays open
    public void closeCursorDb(Cursor cursor, SQLiteDatabase db) {
        // The cursor can be null when the query failed before rawQuery returned, so that case is
        // skipped.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * @param languageId
     */
    public void addLangId(List<LanguageId> languageId) {
        // The connection is fetched outside the try block, so an open failure propagates and no
        // transaction is begun.
        SQLiteDatabase db = getMyWritableDatabase();
        try {
            db.beginTransaction();
            // No unique column exists, so each call appends languages. deleteLangId should run
            // first to avoid duplicate entries.
            String selectQuery = "INSERT OR REPLACE INTO " + DatabaseHandler.TABLE_LANGID
                               + "( langId, langShortCode, langName) VALUES (?,?,?)";
            SQLiteStatement s = db.compileStatement(selectQuery);
            for (int i = 0; i < languageId.size(); i++) {
                s.clearBindings();
                s.bindLong(1, languageId.get(i).getLangId());
                s.bindString(2, languageId.get(i).getLangShortCode());
                s.bindString(3, languageId.get(i).getLangName());
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * @param languageValue
     */
    public void addLanguageValue(List<LanguageValue> languageValue) {
        SQLiteDatabase db = getMyWritableDatabase();
        try {
            db.beginTransaction();
            String selectQuery = "INSERT OR REPLACE INTO " + DatabaseHandler.TABLE_LANGUAGE_VALUE
                                + "( idLanguage, languageId, languageLabel, languageValue) VALUES (?,?,?,?)";
            SQLiteStatement s = db.compileStatement(selectQuery);
            for (int i = 0; i < languageValue.size(); i++) {
                s.clearBindings();
                // Each label row stores its own id and its language id. A null label or value
                // throws in bindString and rolls back the whole list.
                s.bindLong(1, languageValue.get(i).getId());
                s.bindLong(2, languageValue.get(i).getLanguageId());
                s.bindString(3, languageValue.get(i).getLanguageLabel());
                s.bindString(4, languageValue.get(i).getLanguageValue());
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Getting the list of all the students marked as newly added.
     *
     * @return
     */
    public List<ChildInfo> getNewStudentAddedToRoute() {
        List<ChildInfo> childList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {

            // No route filter is applied, so new students from every stored route are returned.
            String selectQuery = "SELECT  * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_STUDENT_IS_NEW_STUDENT + " = 1";
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ChildInfo childInfo = getStudentInfo(cursor);
                    childList.add(childInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return childList;
    }

    /**
     * Getting all the language from the LangID database from  the table langIdTable
     *
     * @return
     */
    public List<LanguageId> getAllLanguage() {
        List<LanguageId> languageIdList = new ArrayList<LanguageId>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_LANGID;
            db = getMyWritableDatabase();

            // Select All Query
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    LanguageId languageId = new LanguageId();
                    // Positions 0 to 2 follow the language table: id, short code, name.
                    languageId.setLangId(cursor.getInt(0));
                    languageId.setLangShortCode(cursor.getString(1));
                    languageId.setLangName(cursor.getString(2));
                    // Adding langId to list
                    languageIdList.add(languageId);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }

        return languageIdList;
    }

    /*****************
     * Method getTextForLabel
     *
     * @param id
     * @param labelName
     * @return String
     */

    public String getTextForLabel(int id, String labelName) {
        // The value stays null when no label matches or the query fails, so callers must handle
        // null.
        String value = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The language id is concatenated as an int, and the label name is bound as an
            // argument. If several rows match, the last one wins.
            String selectQuery = "SELECT " + KEY_LANGUAGE_VALUE_LABEL_VALUE + " FROM " + TABLE_LANGUAGE_VALUE + " WHERE " + KEY_LANGUAGE_VALUE_ID + " = " + id
                               + " AND " + KEY_LANGUAGE_VALUE_LABEL_NAME + " = ?";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(labelName)});

            // looping through all rows
            if (cursor.moveToFirst()) {
                do {
                    value = cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE_VALUE_LABEL_VALUE));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(e);
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return value;
    }

    /**
     * method deleteLangId
     */
    public void deleteLangId() {
        // There is no try block, so a failure propagates to the caller.
        SQLiteDatabase db = getMyWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_LANGID);
        closeDatabase(db);
    }

    /**
     * Method: deleteLangValue
     */
    public void deleteLangValue() {
        // This empties every translated label at once. There is no try block, so a failure
        // propagates.
        SQLiteDatabase db = getMyWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_LANGUAGE_VALUE);
        closeDatabase(db);
    }




    /**
     * @param detectedStudents
     */
    public void addStudentForDetectionPurposeTest(List<DetectedStudent> detectedStudents){
        SQLiteDatabase db = getMyWritableDatabase();
        try {
            db.beginTransaction();
            // With no unique column, INSERT OR REPLACE appends each detection, so the same beacon
            // can have several rows that the status updates all change together.
            String selectQuery = "INSERT OR REPLACE INTO " + DatabaseHandler.TABLE_STUDENT_DETECTED
                               + "( detectedStudentId, detectedBeaconId, detectedRouteId,detectedTripId ,detectedStopId, detectedStudentTime,detectedStudentTypeId,detectedStudentStatus,detectedStudentLatitude,detectedStudentLongitude) VALUES (?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement s = db.compileStatement(selectQuery);
            for (int i = 0; i < detectedStudents.size(); i++) {
                s.clearBindings();
                s.bindLong(1, detectedStudents.get(i).getStudentId());
                s.bindString(2, detectedStudents.get(i).getBeaconId());
                s.bindLong(3, detectedStudents.get(i).getRouteId());
                s.bindLong(4, detectedStudents.get(i).getTripId());
                s.bindLong(5, detectedStudents.get(i).getStopId());
                s.bindString(6, detectedStudents.get(i).getTime());
                s.bindLong(7, detectedStudents.get(i).getTypeId());
                s.bindLong(8, detectedStudents.get(i).getStatus());
                // Latitude and longitude are bound as strings. A null value throws
                // IllegalArgumentException and rolls back the whole list.
                s.bindString(9, detectedStudents.get(i).getLatitude());
                s.bindString(10,detectedStudents.get(i).getLongitude());
                s.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }



    //here we will update the value of detectedstudentStatus to 1 whenever a new student is about to detect.
    //when the student has been detected the status becomes 2 and if something fails the status will be reset to 0
    public void updateDetectedStudentPre(List<DetectedStudent> detectedStudents){
        SQLiteDatabase db = null;
        try{
            db =getMyWritableDatabase();
            for (int i=0; i<detectedStudents.size(); i++ ){
                ContentValues values = new ContentValues();
                values.put(KEY_DETECTED_STUDENT_STATUS,1);
                // Rows are matched by beacon, route and type id, ignoring trip and student id.
                // Every stored detection of that beacon and type on the route moves to 1 and drops
                // out of getAllStudentWhoBeaconDetected.
                db.update(TABLE_STUDENT_DETECTED, values, KEY_DETECTED_STUDENT_BEACON_ID+" = ? AND "
                                                                    + KEY_DETECTED_STUDENT_ROUTE_ID +" = "+ detectedStudents.get(i).getRouteId()
                                                                    + " AND "+ KEY_DETECTED_STUDENT_TYPE_ID +" = "+ detectedStudents.get(i).getTypeId(),
                        new String[]{String.valueOf(detectedStudents.get(i).getBeaconId())});
            }

        }catch (Exception e){

        }finally {
            closeDatabase(db);
        }
    }


    //when the student has been detected and detection status has been send to server we need to update the status to 2.
    public void updateDetectedStudentPost(List<DetectedStudent> detectedStudents){
        SQLiteDatabase db = null;
        try{
            db =getMyWritableDatabase();
            for (int i=0; i<detectedStudents.size(); i++ ){
                ContentValues values = new ContentValues();
                // Uses the same match as updateDetectedStudentPre, so all rows sharing beacon,
                // route and type id become 2.
                values.put(KEY_DETECTED_STUDENT_STATUS,2);
                db.update(TABLE_STUDENT_DETECTED, values, KEY_DETECTED_STUDENT_BEACON_ID+" = ? AND "
                        + KEY_DETECTED_STUDENT_ROUTE_ID+" = "+ detectedStudents.get(i).getRouteId()
                        + " AND "+ KEY_DETECTED_STUDENT_TYPE_ID +" = "+ detectedStudents.get(i).getTypeId(),
                        new String[]{String.valueOf(detectedStudents.get(i).getBeaconId())});
            }

        }catch (Exception e){

        }finally {
            closeDatabase(db);
        }
    }

    //When something fails we will reset the value to 0.
    public void updateDetectedStudentNormal(List<DetectedStudent> detectedStudents){
        SQLiteDatabase db = null;
        try{
            db =getMyWritableDatabase();
            for (int i=0; i<detectedStudents.size(); i++ ){
                ContentValues values = new ContentValues();
                // Resetting these rows to 0 makes them visible again to
                // getAllStudentWhoBeaconDetected.
                values.put(KEY_DETECTED_STUDENT_STATUS,0);
                db.update(TABLE_STUDENT_DETECTED, values, KEY_DETECTED_STUDENT_BEACON_ID+" = ? AND "
                        + KEY_DETECTED_STUDENT_ROUTE_ID+" = "+ detectedStudents.get(i).getRouteId()
                        + " AND "+ KEY_DETECTED_STUDENT_TYPE_ID +" = "+ detectedStudents.get(i).getTypeId(),
                        new String[]{String.valueOf(detectedStudents.get(i).getBeaconId())});
            }

        }catch (Exception e){

        }finally {
            closeDatabase(db);
        }
    }


    /**
     * Deletes the detected-student records that belong to a specific routeId.
     *
     * @param routeId
     */

    public void deleteDetectedStudent(int routeId) {
        SQLiteDatabase db = null;
        try {
            // Removes every detection row of the route, whatever its status, including ones still
            // at 1.
            String selectQuery = "DELETE FROM " + TABLE_STUDENT_DETECTED + " WHERE " + KEY_DETECTED_STUDENT_ROUTE_ID + " = " + routeId;
            db = getMyWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
    }


    /**
     * In test to check whether a particular beacon is belong to a particular route and student or not
     *
     * @param beaconName
     * @return
     */
    public int isBeaconPresent(String beaconName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int studentId = -1;
        try {
            // Students are matched by beacon within the current trip, across all routes.
            String selectQuery = "SELECT " + KEY_CHILDID + " FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_BEACONID + " = ? AND "
                    + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " )";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});

            // The first row's child id is returned, or -1 when the beacon is not found or the
            // query fails.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                studentId = cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return studentId;
    }
    /**
     * this method is check beacon is present or not using stopArrivalStatus
     * By stopArrivalStatus we will came to know that the particular beacon is belong to depo dropoff or stop dropoff
     * @param beaconName
     * @return
     */
    public int isBeaconPresentDropOffAfterDepo(String beaconName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int studentId = -1;
        try {
            // The arrival-status condition narrows the match to students of stops already marked
            // by updateStopArrivalStatusInChildTable. Otherwise the method behaves like
            // isBeaconPresent.
            String selectQuery = "SELECT " + KEY_CHILDID + " FROM " + TABLE_CHILD_INFO + " WHERE  ( " + KEY_BEACONID + " = ? AND "
                    + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context)) + " AND "
                    + KEY_STUDENT_STOP_ARRIVAL_STATUS + " = " + Constant.stopArrivalStatus + " )";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                studentId = cursor.getInt(cursor.getColumnIndex(KEY_CHILDID));
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return studentId;
    }

    /**
     * In test to get the time of the detected student
     * @param beaconName
     * @param typeId
     * @return
     */
    public String getTime(String beaconName, int typeId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String time = "0";
        try {
            // Detections are matched by beacon, current trip and type id. The first row's time is
            // returned, and "0" is returned when there is none.
            String selectQuery = "SELECT " + KEY_DETECTED_STUDENT_TIME + " FROM " + TABLE_STUDENT_DETECTED + " WHERE  ( " + KEY_DETECTED_STUDENT_BEACON_ID + " = ? AND "
                    + KEY_DETECTED_STUDENT_TRIP_ID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context))
                    + " AND "+ KEY_DETECTED_STUDENT_TYPE_ID + " = " + typeId + " )";
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconName)});


            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                time = cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TIME));
            }
        } catch (Exception e) {
            System.out.println("Exception dbv: " + e);
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return time;
    }


    /**
     * In test get all the records whose detectedstudentstatus is 0, Which means no process is currently running for the particular student of upload of beacon data to server
     * @param routeId
     * @return
     */
    public List<DetectedStudent> getAllStudentWhoBeaconDetected(int routeId) {
        List<DetectedStudent> detectedStudentList = new ArrayList<DetectedStudent>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Only rows at status 0 are returned, which excludes detections that
            // updateDetectedStudentPre has claimed or that Post has finished.
            String selectQuery = "SELECT  * FROM " + TABLE_STUDENT_DETECTED + " WHERE " + KEY_DETECTED_STUDENT_ROUTE_ID + " = " + routeId + " AND " + KEY_DETECTED_STUDENT_STATUS + " = 0";
            db = getMyWritableDatabase();

            // Select All Query

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    DetectedStudent detectedStudent = new DetectedStudent();
                    // Columns are read by name rather than by position, so this mapping survives a
                    // reordering of the columns.
                    detectedStudent.setStudentId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_ID)));
                    detectedStudent.setBeaconId(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_BEACON_ID)));
                    detectedStudent.setRouteId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_ROUTE_ID)));
                    detectedStudent.setTripId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TRIP_ID)));
                    detectedStudent.setStopId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_STOP_ID)));
                    detectedStudent.setTime(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TIME)));
                    detectedStudent.setTypeId(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_TYPE_ID)));
                    detectedStudent.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_DETECTED_STUDENT_STATUS)));
                    detectedStudent.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_LATITUDE)));
                    detectedStudent.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_DETECTED_STUDENT_LONGITUDE)));
                    detectedStudentList.add(detectedStudent);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return detectedStudentList;
    }



    /**
     * Get the name of the stop from the stopId
     *
     * @param stopId
     * @return
     */
    public String getStopNameFromStopId(int stopId) {
        String stopName = "-1";
        //No need to check for trip id;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // This differs from getStopNameById only in its sentinel: "-1" comes back when no stop
            // has this id.
            String selectQuery = "SELECT  * FROM " + TABLE_STOP_FROM_SERVER + " WHERE " + KEY_STOPFROMSERVER_STOPID + " = " + stopId;
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    stopName = cursor.getString(cursor.getColumnIndex(KEY_STOPFROMSERVER_STOPNAME));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return stopName;
    }
    /**
     * Get Student By BeaconName
     * @param beaconId
     * @return
     */

    public ChildInfo getStudent(String beaconId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ChildInfo childInfo = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_CHILD_INFO + " WHERE " + KEY_BEACONID + " = ?" + " AND "
                                                            + KEY_STUDENT_TRIPID + " = " + Integer.valueOf(Helper.loadSavedPreferenceString("tripId", context));

            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(beaconId)});
            // The loop keeps the last matching row. The result is null when nothing matches or the
            // query fails, so callers must check it.
            if (cursor.moveToFirst()) {
                do {
                    childInfo =  getStudentInfo(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return childInfo;
    }


    /**
     * The method is synchronized so that two threads cannot both see null and create two handlers.
     * The stored application context outlives any single screen.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }


    /**
     * The shared connection is reopened when it is null or has been closed. The first call to
     * getWritableDatabase is what triggers onCreate or onUpgrade.
     */
    public SQLiteDatabase getMyWritableDatabase() {
        if ((db == null) || (!db.isOpen())) {
            db = this.getWritableDatabase();
        }
        return db;
    }


    /**
     * Method closeDatabase
     *
     * @param db void
     */
    private void closeDatabase(SQLiteDatabase db) {
    }

    /**
     * Method isAllStopArrived
     * @return int
     * @param routeId
     */

    public int isAllStopArrived(int routeId){
        // The result is -1 only on failure. It is 0 both when every stop of the route is arrived
        // and when the route has no cached stops, so 0 alone does not prove a route was driven.
        int numberOfStopNotArrived=-1;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Stops whose arrived value is NULL are not counted, because NULL <> 1 is not true in
            // SQL.
            String selectQuery = "SELECT * FROM " + TABLE_STOP_FROM_SERVER + " WHERE "+ KEY_STOP_ARRIVED +" <> 1 AND "
                    + KEY_STOPFROMSERVER_ROUTEID +" = "+routeId;
            db = getMyWritableDatabase();
            cursor=db.rawQuery(selectQuery,null);
            numberOfStopNotArrived=cursor.getCount();
        }catch (Exception e){
            Helper.HandleException(e,context);
        }finally {
            closeCursorDb(cursor,db);
        }
        return numberOfStopNotArrived;
    }

    /**
     * Method getNumberOfRow
     *
     * @return int
     */
    public int getNumberOfRow(){
        // Counts the rows of the label table. The result is 0 when the table is empty or the query
        // fails, so the two cases look the same.
        int number =0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_LANGUAGE_VALUE;
            db = getMyWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
             number = cursor.getCount();

        } catch (Exception e) {
            Helper.HandleException(e,context);
        } finally {
            closeCursorDb(cursor, db);
        }
        return number;
    }

}
