/*
 * Gathers the app's shared constant values in one class of static fields that other code reads
 * directly, with no methods and no state of its own. It holds the remote service address and
 * namespace, the operation names sent to that service, key strings for stored settings and extras,
 * sync mode strings, request and alarm codes, time intervals and tracker state codes. Most fields
 * are final, but the alarm IDs, connection type codes and location backoff are plain static ints
 * or longs that any code can reassign at runtime.
 */
package com.solvelix.bizzypulse.utils;

/**
 * No constructor is declared, so the compiler adds a public no-argument one, but every member is
 * static and an instance carries nothing.
 */
public class Constants {

    /**
     * A boxed Boolean rather than a primitive, so each test such as if (DEBUG) unboxes it at
     * runtime and is not a compile-time constant.
     */
    public static final Boolean DEBUG = false;
    public static final String SOAP_ADDRESS = "https://api.worktrack.example/STServices.asmx";
    public static final String WSDL_TARGET_NAMESPACE = "http://worktrack.example/api/";

    // Web Service Related methord(s)
    public static final String SOAP_METHOD_GetCompanyInfo = "GetCompanyInfo";
    /**
     * Each value is the exact operation name expected by the remote service, and several constant
     * names differ from their values: SOAP_METHOD_UserReg holds "RegisterGcmUser2" and
     * SOAP_METHOD_FetchMasterData holds "FetchMasterData2". Search by the string value, not the
     * constant name, when matching a call to the server side.
     */
    public static final String SOAP_METHOD_UserLoginAdv = "UserLoginAdv";
    public static final String SOAP_METHOD_IsUserActive = "IsUserActive";
    public static final String SOAP_METHOD_UserReg = "RegisterGcmUser2";
    public static final String SOAP_METHOD_UserUnReg = "UnRegisterGcmUser";
    public static final String SOAP_METHOD_FetchMasterData = "FetchMasterData2";
    public static final String SOAP_METHOD_FetchMasterDataIds = "FetchMasterDataIds";
    public static final String SOAP_METHOD_FetchSettingNew = "FetchSettingNew";
    public static final String SOAP_METHOD_FetchClientType = "FetchClientType";
    public static final String SOAP_METHOD_FetchClientMaster = "FetchClientMaster";
    public static final String SOAP_METHOD_FetchFollowupType = "FetchFollowupType";
    public static final String SOAP_METHOD_FetchFollowupLog = "FetchFollowupLog";
    /**
     * The Upload constants map to Save or Update operation names, for example UploadClientMaster
     * to "SaveClientMaster2" and UploadLeave to "UpdateLeave".
     */
    public static final String SOAP_METHOD_UploadClientMaster = "SaveClientMaster2";
    public static final String SOAP_METHOD_UploadFollowupLog = "SaveFollowupLog2";
    public static final String SOAP_METHOD_GetStaticContent = "GetStaticContents";
    public static final String SOAP_METHOD_UploadLocation = "SaveLocation";
    public static final String SOAP_METHOD_FetchTblRegion = "FetchTbl_Region";

    public static final String SOAP_METHOD_UploadActivityLog = "SaveActivityLog";
    public static final String SOAP_METHOD_FetchActivityLog = "FetchActivityLog";

    public static final String SOAP_METHOD_UploadLeave = "UpdateLeave";
    public static final String SOAP_METHOD_FetchSyncData = "FetchSyncData2";
    /**
     * A separate operation name from FetchSyncData2, so switching between the paged and unpaged
     * fetch means choosing a different constant, not adding a flag.
     */
    public static final String SOAP_METHOD_FetchSyncDataPaging = "FetchSyncDataPaging";

    // fetch Schedule Plans
    public static final String SOAP_METHOD_FetchTblSchedulePlan = "FetchTbl_SchedulePlan";
    public static final String SOAP_METHOD_UploadTask = "UpdateTask";
    public static final String SOAP_METHOD_UploadTaskTransaction = "SaveTaskTransaction";
    public static final String SOAP_METHOD_FetchTblTask = "FetchTblTask";
    public static final String SOAP_METHOD_FetchTblTaskType = "FetchTblTaskType";
    public static final String SOAP_METHOD_FetchTblTaskStage = "FetchTblTaskStage";

    public static final String SOAP_METHOD_GetStatistics = "GetStatistics";

    public static final String SOAP_METHOD_FetchSchFollowupLog = "FetchSchFollowupLog";
    public static final String SOAP_METHOD_UploadSchFollowupLog = "SaveSchFollowupLog";

    // FetchtblAutoSyncSetting
    public static final String SOAP_METHOD_FetchTblAutoSyncSetting = "FetchtblAutoSyncSetting";
    public static final String SOAP_METHOD_UploadDeviceActivity = "SaveDeviceActivity";
    public static final String SOAP_METHOD_UploadClientRevision = "SaveClientRevision";
    public static final String SOAP_METHOD_UploadOD_DETAIL = "SaveOrderDetail";
    public static final String SOAP_METHOD_UploadOD_HEADER = "SaveOrderHeader";


    // Process related webservice
    public static final String SOAP_METHOD_FetchTblProcess_ProcessMaster = "FetchTblProcess_ProcessMaster";
    public static final String SOAP_METHOD_FetchTblProcess_FormMaster = "FetchTblProcess_FormMaster";
    public static final String SOAP_METHOD_FetchTblProcess_FormMasterSteps = "FetchTblProcess_FormMasterSteps";
    public static final String SOAP_METHOD_FetchTblProcess_ProcessStage = "FetchTblProcess_ProcessStage";
    public static final String SOAP_METHOD_UploadFormActivity = "SaveFormActivity";
    public static final String SOAP_METHOD_UploadProcessActivity = "SaveProcessActivity";
    public static final String SOAP_METHOD_UploadFormActivitySteps = "SaveFormActivitySteps";

    public static final String SOAP_METHOD_UploadMediaFiles = "SaveMediaFileRecord";

    // Constants
    public static final String IMAGE_UPLOAD_URL = "http://api.worktrack.example/STServices.asmx/SyncMediaFile";

    /**
     * Each INFO string is paired with a shorter KEY string for the GPS and fused sources, and the
     * two sets use different text so their entries stay apart.
     */
    public static final String USER_ACTIVITY = "UserActivity";
    public static final String FUSED_INFO = "FusedInfo";
    public static final String FUSED_LOCATION_KEY = "fusedLoc";
    public static final String GPS_INFO = "GpsInfo";
    public static final String GPS_LOCATION_KEY = "gpsLoc";

    /**
     * Fully qualified class names held as plain strings under a package prefix different from this
     * class's own. Renaming or moving those classes will not update these values.
     */
    public static final String FUSED_LOGGER_SERVICE_NAME2 = "com.bizzy.bizzypulse.fusedtrackerservice.FUSEDLoggerService";
    public static final String GPS_LOGGER_SERVICE_NAME2 = "com.bizzy.bizzypulse.gpstrackerservice.GPSLoggerService";

    /**
     * The GPS and fused timing keys form parallel sets, and the "mFused" prefix keeps the two sets
     * from overwriting each other when stored in the same place.
     */
    public static final String GPS_WAITING = "mWaitingTime";
    public static final String GPS_TRAVEL = "mTravelTime";
    public static final String GPS_DISTANCE = "mDistance";
    public static final String GPS_TOTAL_TIME = "mTotalTime";

    public static final String FUSED_WAITING = "mFusedWaitingTime";
    public static final String FUSED_TRAVEL = "mFusedTravelTime";
    public static final String FUSED_DISTANCE = "mFusedDistance";
    public static final String FUSED_TOTAL_TIME = "mFusedTotalTime";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String KEY_CLIENT_ID = "ClientId";
    public static final String KEY_CLIENT_NAME = "ClientName";


    public static final String KEY_USER_NAME = "username";
    public static final String KEY_MOBILE_NO = "mobile";
    public static final String KEY_WORKFORCE_ID = "workforceid";
    public static final String KEY_COMPCODE = "Comp_Code";
    public static final String KEY_SHORT_NAME = "Shortname";
    public static final String KEY_PREVIOUS_ACTIVITY_TYPE = "prevact_type";
    public static final String KEY_INITIALIZATION = "IsInitialized";
    public static final String KEY_CURRENT_LAT = "curr_lat";
    public static final String KEY_CURRENT_LONG = "curr_long";
    public static final String KEY_CURRENT_LOC_SPEED = "curr_loc_speed";
    public static final String KEY_CURRENT_LOC_ACC = "curr_loc_accuracy";
    public static final String KEY_CURRENT_LOC_TIME = "curr_loc_time";
    public static final String KEY_CURRENT_LOC_PROVIDER = "curr_loc_provider";
    public static final String KEY_CURRENT_LOC_MILLIS = "curr_loc_millis";


    /**
     * The key text is "0", so any other key that also uses "0" would read and write the same
     * entry.
     */
    public static final String KEY_CURRENTSCREEN = "0";

    public static final String KEY_HAS_COMP_INFO = "HasCompInfo";
    public static final String KEY_COMP_INFO = "CompInfo";
    public static final String KEY_TIMESTAMP_COMP_INFO = "TimeStampCompInfo";
    public static final String KEY_LOGO_PATH = "Logopath";
    public static final String KEY_REFERRER = "Referrer";
    public static final String KEY_GCM_LOC = "GCM_LOC";
    public static final String KEY_LastLocSignature = "LastLocSignature";


    public static final String Day_START = "Start";
    public static final String Day_END = "End";
    /**
     * Named settings file, distinct from ACT_PREF_NAME, so keys stored under one file are not
     * visible through the other.
     */
    public static final String PREF_NAME = "wtf_pref";
    public static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_CRASH = "crash";
    public static final String FUSED_SERVICE_STATE = "FUSED_STATE";
    public static final String GPS_SERVICE_STATE = "GPS_STATE";
    public static final String BROADCAST_FUSED_SERVICE_STATE_ACTION = "com.solvelix.bizzypulse.fusedServiceState";
    public static final String BROADCAST_GPS_SERVICE_STATE_ACTION = "com.solvelix.bizzypulse.gpsServiceState";


    public static final String REPORT_URL = "http://api.worktrack.example/error/acra_crash.php";

    /**
     * Two different request codes, 9000 and 9009, so a result handler can tell the two resolution
     * flows apart by comparing against them.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9009;

    public static final String SESSION_ID_KEY = "session_id";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    // GCM Registration.
    // ---------------------------------------------

    public static final String PROPERTY_REG_ID = "GCM_REG_ID";
    public static final String PROPERTY_APP_VERSION = "APP_VERSION";

    public static final String MT_KEY_TIMER = "mtrtimer";
    public static final String MT_START_TIME = "starttime";
    public static final String MT_END_TIME = "endtime";
    public static final String MT_EXTREME_END_TIME = "ExtremeEndtime";

    public static final String MT_IS_GCM_REGISTERED = "IsGcmRegisted";

    // MTracker Extra
    public static final String MT_START_DAYID = "startday_id";


    public static final String SyncType = "SyncType";
    public static final String SyncEventParam = "SyncEventParam";

    /**
     * Up, down and full sync plus media sync and force update are five distinct strings, so code
     * that compares a received value against them can tell every case apart.
     */
    public static final String SyncUp = "upsync";
    public static final String SyncDown = "downsync";
    public static final String SyncFull = "fullsync";

    public static final String SyncMedia = "mediasync";

    public static final String SyncForceUpdate = "force_update";


    public static final String APP_VERSION = "AppVersion";

    public static final long SYNC_INTERVAL = 300L;

    public static final String ACCOUNT_TYPE = "com.solvelix.bizzypulse";
    public static final String DATABASE_NAME = "WTFDb";
    public static final String DEVICE_ID = "DeviceID";
    public static final String AUTHORITY = "com.solvelix.bizzypulse.sync.mycontentprovider";


    public static final String MOB_SLIDER = "mob_slider";

    /**
     * IS_RESUMING and IsResuming hold the identical text "IsResuming", so both constants address
     * the same stored entry and either one can be used.
     */
    public static final String IS_RESUMING = "IsResuming";
    public static final String IS_STARTED = "IsStarted";
    public static final String IsResuming = "IsResuming";
    public static final String DAY_START_TIME = "StartTime";
    public static final String DAY_END_TIME = "EndTime";
    public static final String LAST_ACTIVITY = "LastActivity";
    public static final String LAST_ACTIVITY_DAY = "LastActivityDay";
    public static final String ACT_PREF_NAME = "LastActivityPref";
    public static final String DAY_STATUS = "DayStatus";
    /**
     * A numeric limit of 3, while Init_RetryCount and Init_Index are only key names, so the stored
     * count and index live under those keys and this value is compared against them.
     */
    public static final int Init_MaxCount = 3;
    public static final String Init_RetryCount = "InitRetryCount";

    public static final String Init_Index = "InitIndex";

    public static final String StartIndex = "StartIndex";
    public static final String EndIndex = "EndIndex";


    public static final String DAYEXPIRESAT = "dayexpiresat";

    /**
     * The next field multiplies this value by MILLISECONDS_PER_SECOND: 1000 × 10 = 10000.
     */
    public static final int DETECTION_INTERVAL_SECONDS = 10;
    /**
     * MILLISECONDS_PER_SECOND is declared further down, and the Constants. qualifier is what lets
     * this initializer refer to it ahead of its declaration. A simple-name forward reference here
     * would not compile. Both are constant variables, so the result is fixed at 10000 at compile
     * time.
     */
    public static final int DETECTION_INTERVAL_MILLISECONDS =
            Constants.MILLISECONDS_PER_SECOND * DETECTION_INTERVAL_SECONDS;

    // *** Tracker Service START ***
    public static int AUTO_LOGOUT_ALARM_ID = 9891;
    public static int START_DAY_ALARM_ID = 9893;
    public static int AUTO_START_DAY_ALARM_ID = 9894;
    public static int AUTO_END_DAY_ALARM_ID = 9895;
    public static int BACK_GPS_ALARM_ID = 9897;
    public static int CHECKOUT_REQ_ID = 123;

    public static final String PRE_GEO_MILLIS = "Pre_Geo_Millis";

    public static final long LOC_UPDATE_DISTANCE = 20;
    public static final long LOC_UPDATE_ACCURACY = 50;
    /**
     * Unlike the two final thresholds above, this long is mutable and can be changed while the app
     * runs.
     */
    public static long LOC_UPDATE_BACKOFF = 5000;

    /**
     * The products are computed in int and then widened to long. They give 60000, 300000, 600000,
     * 900000 and 30000 milliseconds for one, five, ten and fifteen minutes and thirty seconds, and
     * all of them fit in an int without overflow.
     */
    public static final long INTERVAL_ONE_MINUTES = 1 * 60 * 1000;
    public static final long INTERVAL_FIVE_MINUTES = 5 * 60 * 1000;
    public static final long INTERVAL_TEN_MINUTES = 10 * 60 * 1000;

    public static final long INTERVAL_FIFTEEN_MINUTES = 15* 60 * 1000;
    public static final long INTERVAL_THIRTY_SECONDS = 30 * 1000;

    /**
     * The fused state codes 1, 2 and 3 repeat the values of LOGGING, PAUSED and STOPPED below, so
     * a raw number cannot tell which set it came from.
     */
    public static final int FUSED_LOGGING = 1;
    public static final int FUSED_PAUSED = 2;
    public static final int FUSED_STOPPED = 3;
    public static final String BACK_LOC_COUNT = "BackLocCount";

    public static final String BACK_LOC_INTERVAL = "BackLoc_Interval";


    public static final int LOGGING = 1;
    public static final int PAUSED = 2;
    public static final int STOPPED = 3;
    /**
     * -1 lies outside the 1 to 3 range used by the state codes, so it cannot be confused with a
     * real state.
     */
    public static final int UNKNOWN = -1;
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final String TIMER = "Timer";

    /**
     * A final primitive boolean, so it is a compile-time constant. Branches guarded by it are
     * fixed when the code is compiled, unlike those guarded by DEBUG.
     */
    public static final boolean VERBOSE = true;
    public static final String TAG = "BizzyPulse";
    public static final String IsAcc_Added = "IsAccAdded";
    public static final String KEY_NEW_SETT_INIT = "New_Setting_Init";
    public static final String IsClientInitialized = "IsClientInitialized";
    public static final String DEVICE_UUID = "UUID";


    public static final String AuthToken = "AuthToken";
    public static final String SPEED_SANITY_CHECK = "speedsanitycheck";
    public static final String FUSED_SPEED_SANITY_CHECK = "fusedspeedsanitycheck";
    public static final String STATUS_MONITOR = "gpsstatusmonitor";
    public static final String START_LOGGER = "startlogger";
    public static final String FirstSyncDone = "FirstSyncDone";

    public static final String FirstRun = "FirstRun";
    public static final String IsFetchMasterRunning = "IsFetchMasterRunning";
    public static final String IsGeoCodingProcessing = "IsGeoCodingProcessing";

    public static final String LastDACTrigger = "LastDACTrigger";
    public static final String IsFindingLocation = "IsFindingLocation";

    /**
     * The title and message text go with SIGN_PACKAGE, the package name of the helper app whose
     * installation the message asks for.
     */
    public static final String SIGN_TITLE = "Install PdfMax Free?";
    public static final String SIGN_MESSAGE = "This application requires PdfMax Free. Would you like to install it?";
    public static final String SIGN_PACKAGE = "com.mobeera.pdfmax";


    /**
     * The connection type codes 0, 1 and 2 are distinct but not final, so any code can reassign
     * them.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    public static int GEO_EVENT_ALARM_ID = 9898;
    public static int DAC_EVENT_ALARM_ID = 9666;


    /**
     * Boxed Integer values, so arithmetic or comparisons with == against other Integer objects go
     * through boxing, unlike the primitive intervals above.
     */
    public static final Integer TIMEOUT = 30000;
    public static final Integer SYNC_TIMEOUT = 10000;


    /**
     * ADD and REMOVE have ordinals 0 and 1. Reordering them changes any ordinal that has been
     * stored or compared.
     */
    public enum REQUEST_TYPE {ADD, REMOVE}

}
