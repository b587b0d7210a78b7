/*
 * Defines the string names of the local database: table names, view names, per-table column names,
 * a few text values stored in columns, and String arrays that list each table's columns in a fixed
 * order. The sync definitions at the end combine these into parallel arrays, where the same
 * position in a table list, a remote method list and a field list describes one table. Every
 * member is a public static final constant, so the class holds no state and has no required call
 * order. Changing one literal changes the name for every place that reads that constant.
 */
package com.solvelix.bizzypulse.utils;

/**
 * Has only static constants and no methods. Many constants in different groups hold the same text,
 * such as "ModifyDate", "IsActive" or "Id". They are kept separate so each table's columns can be
 * read and changed as one block without touching other tables.
 */
public class DbConstants {

    //region Generic
    public static final String COMMON_RECORDID = "_id";
    /**
     * Neither _id nor rowid appears in any field array in this class, so neither name is part of a
     * column list built from these arrays.
     */
    public static final String COMMON_ROWID = "rowid";
    /**
     * The eleven SYNC_ names from Id to OnCollisionPreferred are exactly the entries of
     * AutoSyncSetting_Field, listed there in a different order. The three SYNC_SETT_ names below
     * are in no array.
     */
    public static final String SYNC_Id = "Id";
    public static final String SYNC_ActIfExists = "ActionIfExists";
    public static final String SYNC_DESTINATION = "Destination";
    public static final String SYNC_IS_ACTIVE = "IsActive";
    public static final String SYNC_MODE = "Mode";
    public static final String SYNC_PRIMARY_KEY = "PrimaryKey";
    public static final String SYNC_SOURCE = "Source";
    public static final String SYNC_TABLE_NAME = "TableName";
    public static final String SYNC_TIMESTAMP = "TimeStamp";
    public static final String SYNC_ChangeScope = "ChangeScope";
    public static final String SYNC_OnCollPref = "OnCollisionPreferred";
    /**
     * MaxCount, Stage and SyncInterval appear in no field array or sync list in this class.
     */
    public static final String SYNC_SETT_MAXCOUNT = "MaxCount";
    public static final String SYNC_SETT_STAGE = "Stage";
    public static final String SYNC_SETT_SYNCINTERVAL = "SyncInterval";
    /**
     * The value is lower-case "isSynced". It is appended to most field arrays. The exceptions are
     * LocationHistoryFields, ClientRevisionFields, SettingNewFields, AutoSyncSetting_Field and
     * TaskUpload_Field, which leave it out. DeviceActivityFields and FormMaster_Field include it
     * but not as their last entry.
     */
    public static final String IsSynced = "isSynced";
    /**
     * UpdateFlag is listed only in ClientMasterFields, FollowupLogFields, SchFollowupLogFields,
     * FormActivity_Field, FormActivitySteps_Field and ProcessActivity_Field.
     */
    public static final String UpdateFlag = "UpdateFlag";
    /**
     * RetryCount and RetryAt occur only in DeviceActivityFields, where the generic Stage name sits
     * between them.
     */
    public static final String RetryCount="RetryCount";
    public static final String RetryAt="RetryAt";
    /**
     * IsFollowup is in no field array. LastModifyDate is shared by the form activity, form
     * activity step, process activity and both task arrays.
     */
    public static final String IsFollowup="IsFollowup";
    public static final String LastModifyDate="LastModifyDate";
    /**
     * The four check-in and check-out names appear in no field array, so they are outside every
     * sync column list defined here.
     */
    public static final String CHECKIN_ID = "checkin_Id";
    public static final String CHECKIN_TIME = "checkin_time";
    public static final String CHECKOUT_ID = "checkout_Id";
    public static final String CHECKOUT_TIME = "checkout_time";
    //endregion

    //Region - Table

    public static final String TABLE_ACTIVITY = "ActivityLog";
    /**
     * TABLE_ACTIVITY on the line above holds "ActivityLog", not "Activity". Of all the TABLE_
     * names, only Settings, SyncSettings, TblLog and UserActivity appear in none of the fetch or
     * upload lists at the end of the class.
     */
    public static final String TABLE_AUTOSYNCSETTINGS = "tblAutoSyncSetting";
    public static final String TABLE_CLIENT_TYPE = "ClientType";
    public static final String TABLE_CLIENTMASTER = "ClientMaster";
    public static final String TABLE_CLIENTREVISION = "ClientRevision";
    public static final String TABLE_DEVICEACTIVITY = "DeviceActivity";
    public static final String TABLE_FOLLOWUPLOG = "FollowUpLog";
    public static final String TABLE_FOLLOWUPTYPE = "FollowUpType";
    public static final String TABLE_LEAVE = "Leaves";
    public static final String TABLE_LOCATIONHISTORY = "LocationHistory";
    public static final String TABLE_SETTINGS = "Settings";
    /**
     * Settings and SettingsNew are separate tables. Only SettingsNew, with SettingNewFields, is in
     * the fetch lists.
     */
    public static final String TABLE_SETTINGS_NEW = "SettingsNew";
    public static final String TABLE_SYNC_SETTINGS = "SyncSettings";
    public static final String TABLE_TblLog = "TblLog";
    public static final String TABLE_TblTask = "TblTask";
    public static final String TABLE_TblTaskType = "TblTaskType";
    public static final String TABLE_TblTask_ActivityTransaction_Log = "TblTask_ActivityTransaction_Log";
    public static final String TABLE_TblTaskStage = "TblTaskStage";
    public static final String TABLE_SCHFOLLOWUPLOG = "SchFollowUpLog";
    public static final String TABLE_USERACTIVITY = "UserActivity";
    public static final String TABLE_TblPriceListDetail="TblPriceListDetail";
    public static final String TABLE_TblPriceListHeader="TblPriceListHeader";
    public static final String TABLE_TblProcessingUnit="TblProcessingUnit";
    public static final String TABLE_TblProductCategory="TblProductCategory";
    public static final String TABLE_TblProducts="TblProducts";
    public static final String TABLE_TblClientPUnitMapping="TblClientPUnitMapping";
    public static final String TABLE_TblProcess_InitValueMapping="TblProcess_InitValueMapping";
    public static final String TABLE_TblProcess_FormMaster="TblProcess_FormMaster";
    public static final String TABLE_TblProcess_FormMasterSteps="TblProcess_FormMasterSteps";
    public static final String TABLE_TblProcess_FormActivitySteps="TblProcess_FormActivitySteps";
    public static final String TABLE_TblProcess_ProcessActivity="TblProcess_ProcessActivity";
    public static final String TABLE_TblProcess_ProcessMaster="TblProcess_ProcessMaster";
    public static final String TABLE_TblProcess_ProcessStage="TblProcess_ProcessStage";
    public static final String TABLE_TblOrderHeader="TblOrderHeader";
    public static final String TABLE_TblOrderDetails="TblOrderDetails";
    public static final String TABLE_TblProcess_FormActivity="TblProcess_FormActivity";
    public static final String TABLE_Tbl_PlanMapping="Tbl_PlanMapping";
    public static final String TABLE_Tbl_Region="Tbl_Region";
    public static final String TABLE_Tbl_ShedulePlan="Tbl_ShedulePlan";
    public static final String TABLE_TblMediaFiles="TblMediaFiles";


    //End region

    //Region - Views
    public static final String VIEW_ACTIVITYLOG_FLP = "ViewActivityLog_Flp";
    /**
     * None of the view names appears in the sync arrays. Only the TABLE_ names are paired with
     * field lists and remote methods.
     */
    public static final String VIEW_ACTIVITYLOG_SCHFLP = "ViewActivityLog_SchFlp";
    public static final String VIEW_CLIENTMASTER = "ViewClientMaster";
    public static final String VIEW_CURRFOLLOWUP = "ViewCurrFollowup";
    public static final String VIEW_CURRSCHFOLLOWUP = "ViewCurrSchFollowup";
    public static final String VIEW_PREVFOLLOWUP = "ViewPrevFollowup";
    public static final String VIEW_CLIENTPUMAPPING="ViewClientPUMapping";
    public static final String VIEW_TASK="ViewTask";
    public static final String VIEW_PROCESS_ACTIVITY="ViewProcessActivity";
    public static final String VIEW_FORM_ACTIVITY="ViewFormActivity";

    //EndRegion


    //region - SettingsT

    public static final String SETN_TYPE = "SettingType";
    /**
     * SettingNewFields lists these three as name, type, value, which differs from their
     * declaration order here. It carries no IsSynced entry.
     */
    public static final String SETN_NAME = "SettingName";
    public static final String SETN_VALUE = "SettingValue";

    //endregion

    //region Follow UP Type
    public static final String FLT_MODIFYON = "ModifyDate";
    /**
     * The "ModifyDate" text on the line above is also held by CLT_MODIFYON, CLM_MODIFYON,
     * FLP_MODIFYON, SCHFLP_MODIFYON and OH_ModifyDate. Changing one constant's text does not
     * rename the others.
     */
    public static final String FLT_ID = "FollowupTypeId";
    public static final String FLT_NAME = "FollowupTypeName";
    public static final String FLT_DESC = "FollowupTypeDesc";
    public static final String FLT_REMARKS = "Remarks";
    public static final String FLT_ICON = "Icon";
    //endregion

    //region Client Type
    public static final String CLT_MODIFYON = "ModifyDate";
    /**
     * CLT_TYPE holds "ClientType", the same text as TABLE_CLIENT_TYPE and CLR_TYPE_TYPE. A search
     * for the literal finds a table name, a column name and a revision label.
     */
    public static final String CLT_MODIFYBY = "ModifyBy";
    public static final String CLT_TYPEID = "ClientTypeId";
    public static final String CLT_NAME = "ClientTypeName";
    public static final String CLT_TYPE = "ClientType";
    public static final String CLT_REMARKS = "Remarks";
    public static final String CLT_PCODE = "PrefixCode";
    //endregion

    //region Client Master
    public static final String CLM_ID = "ClientId";
    /**
     * ClientMasterFields takes 25 of the 26 CLM_ names, starting from ClientId on the line above,
     * and leaves out CLM_PRIORITY.
     */
    public static final String CLM_NAME = "ClientName";
    public static final String CLM_CREATEDON = "CreatedDate";
    public static final String CLM_CREATEDBY = "CreatedBy";
    public static final String CLM_MODIFYON = "ModifyDate";
    public static final String CLM_MODIFYBY = "ModifyBy";
    public static final String CLM_STARTDATE = "StartDate";
    public static final String CLM_VALIDUPTO = "Validupto";
    public static final String CLM_REMARKS = "Remarks";
    public static final String CLM_CINFO = "ClientInfo";
    public static final String CLM_LAT = "Lat";
    public static final String CLM_LONG = "Long";
    public static final String CLM_STATUS = "Status";
    public static final String CLM_RATING = "Rating";
    public static final String CLM_ISRENEW = "IsRenew";
    public static final String CLM_LAST_ACTDATE = "LastActivityDate";
    public static final String CLM_ACTID = "LastActivityId";
    public static final String CLM_TYPEID = "ClientTypeId";
    public static final String CLM_CPERSON = "ContactPerson";
    public static final String CLM_CNO = "ContactNo";
    public static final String CLM_CEMAILID = "EmailId";
    public static final String CLM_ADDRESS = "Address";
    public static final String CLM_CITY = "City";
    public static final String CLM_STATE = "State";
    public static final String CLM_PINCODE = "Pincode";
    public static final String CLM_PRIORITY = "Priority";
    //endregion

    //region Follow UP Log
    public static final String FLP_ID = "FollowupId";
    /**
     * FollowupLogFields includes all 18 FLP_ names, starting with FollowupId on the line above.
     * They are in a different order, with ClientId first and FollowupId after Remarks.
     */
    public static final String FLP_PFLPID = "ParentFollowupId";
    public static final String FLP_CLTID = "ClientId";
    public static final String FLP_TITLE = "Title";
    public static final String FLP_DATE = "FollowupDate";
    public static final String FLP_DESC = "FollowupDesc";
    public static final String FLP_STATUS = "Status";
    public static final String FLP_FLTID = "FollowupTypeId";
    public static final String FLP_STAGE = "Stage";
    public static final String FLP_REASON = "Reason";
    public static final String FLP_NEXTFLPID = "NextFollowupId";
    public static final String FLP_CLDATE = "ClosingDate";
    public static final String FLP_CHKACTID = "CheckoutActivityId";
    public static final String FLP_CREATEDON = "CreatedDate";
    public static final String FLP_CREATEDBY = "CreatedBy";
    public static final String FLP_MODIFYON = "ModifyDate";
    public static final String FLP_MODIFYBY = "ModifyBy";
    public static final String FLP_REMARKS = "Remarks";
    //endregion

    //region Current and previous Followup
    public static final String FLPTWO_PREVFLPDATE = "LastFollowupDate";
    /**
     * These two names, like the one above, are in no field array. They belong to no synced column
     * list.
     */
    public static final String FLPTWO_REMARK = "Remark";
    //endregion

    //region Activity Log
    public static final String ACT_ID = "ActivityId";
    /**
     * ActivityLogFields holds all 13 ACT_ names, starting with ActivityId on the line above.
     * FormTemplateId is moved ahead of ParentId and LocationFlag comes last before IsSynced.
     */
    public static final String ACT_TYPE = "ActivityType";
    public static final String ACT_TIMESTAMP = "TimeStamp";
    public static final String ACT_EMPID = "EmpId";
    public static final String ACT_MESSAGE = "Message";
    public static final String ACT_LAT = "Lat";
    public static final String ACT_LONG = "Long";
    public static final String ACT_CLIENTID = "ClientId";
    public static final String ACT_LOCATIONFLAG = "LocationFlag";
    public static final String ACT_PARENTID = "ParentId";
    public static final String ACT_FOLLOWUPID = "FollowupId";
    public static final String ACT_FOLLOWUPTYPEID = "FollowupTypeId";
    public static final String ACT_FORMTEMPID = "FormTemplateId";
    //endregion

    //region Location History
    public static final String LH_ID = "id";
    /**
     * LH_ID on the line above is lower-case "id" and is the only LH_ name left out of
     * LocationHistoryFields.
     */
    public static final String LH_TIMESTAMP = "TimeStamp";
    public static final String LH_LAT = "Lat";
    public static final String LH_LONG = "Long";
    public static final String LH_EID = "EmpId";
    public static final String LH_PROVIDER = "Provider";
    public static final String LH_SPEED = "Speed";
    public static final String LH_ACCURACY = "Accuracy";
    public static final String LH_DISTANCE = "Distance";
    public static final String LH_HEADING = "Heading";
    public static final String LH_ACTIVITY = "Activity";
    public static final String LH_ADDRESS = "Address";
    //endregion

    //region Log
    public static final String Log_ID = "Id";
    /**
     * The Log and User Activity column groups appear in no field array, just as their tables
     * appear in no sync list.
     */
    public static final String Log_TIMESTAMP = "TimeStamp";
    public static final String LOG_TAG = "Tag";
    public static final String LOG_MESSAGE = "Message";
    public static final String LOG_Type = "Type";
    //endregion

    //region User Activity
    public static final String USER_ACT_ID = "Id";
    public static final String USER_ACT_NAME = "Name";
    public static final String USER_ACT_TYPE = "Type";
    public static final String USER_ACT_CONFIDENCE = "Confidence";
    public static final String USER_ACT_TIMESTAMP = "TimeStamp";
    //endregion

    //region Leave Table
    public static final String LV_EMP_ID = "EmpId";
    /**
     * LV_Date holds "TimeStamp", not a date-named column. The three LV_ names plus IsSynced form
     * LeavesFields.
     */
    public static final String LV_Date = "TimeStamp";
    public static final String LV_Type = "LeaveType";
    //endregion

    //region Device Activity Table
    public static final String DAC_ID = "Id";
    /**
     * DeviceActivityFields takes every DAC_ column except the Id on the line above. It appends
     * IsSynced, RetryCount, the generic Stage and RetryAt.
     */
    public static final String DAC_EMPID = "EmpId";
    public static final String DAC_ACTTYPE = "ActivityType";
    public static final String DAC_TIMESTAMP = "TimeStamp";
    public static final String DAC_GPSSTATUS = "GPSStatus";
    public static final String DAC_DATASTAUS = "DataStatus";
    public static final String DAC_GPSMODE = "GPSMode";
    public static final String DAC_BATTERYPER = "BatteryPer";
    public static final String DAC_CHGSTATUS = "ChargingStatus";
    public static final String DAC_OTHER_INFO = "OtherInfo";
    /**
     * The KEY_ names match the DAC_ column text for three pairs: GPSStatus, ChargingStatus and
     * BatteryPer. They differ for two pairs: NetworkData against DataStatus, and LocationMode
     * against GPSMode.
     */
    public static final String KEY_NETWORK_DATA = "NetworkData";
    public static final String KEY_GPS_STATUS = "GPSStatus";
    public static final String KEY_CHARGING_STATUS = "ChargingStatus";
    public static final String KEY_LOCATION_MODE = "LocationMode";
    public static final String KEY_BATTERY_PER = "BatteryPer";
    /**
     * These four, and the DAC_TRG_ labels below, contain spaces or are plain words. They are
     * values, not column names, and none appears in a field array.
     */
    public static final String LOCATION_MODE_SENSORS_ONLY = "DEVICE ONLY";
    public static final String LOCATION_MODE_BATTERY_SAVING = "BATTERY SAVING";
    public static final String LOCATION_MODE_HIGH_ACCURACY = "HIGH ACCURACY";
    public static final String LOCATION_MODE_OFF = "OFF";
    /**
     * The ten DAC_TRG_ strings are text labels in the device activity group. No field array or
     * sync list in this class refers to them.
     */
    public static final String DAC_TRG_POWER_OFF = "Power Off";
    public static final String DAC_TRG_POWER_ON = "Power On";
    public static final String DAC_TRG_AUTO_START = "Auto Start Day";
    public static final String DAC_TRG_AUTO_END = "Auto End Day";
    public static final String DAC_TRG_START = "Start Day";
    public static final String DAC_TRG_END = "End Day";
    public static final String DAC_TRG_SCHEDULE = "Scheduled";
    public static final String DAC_TRG_GPS = "GPS Trigger";
    public static final String DAC_TRG_DATA = "Data Trigger";
    public static final String DAC_TRG_CHRG = "Charging Trigger";
    //endregion

    //region Client Revision
    public static final String CLR_ID = "Id";
    /**
     * ClientRevisionFields leaves out the Id on the line above and has no IsSynced.
     * CLR_TIMESTAMP's text "Timestamp" has a lower-case s, unlike the "TimeStamp" held by the
     * ACT_, LH_, DAC_ and other timestamp constants.
     */
    public static final String CLR_CLIENTID = "ClientId";
    public static final String CLR_REVISIONTYPE = "RevisionType";
    public static final String CLR_OLDVAL = "OldValue";
    public static final String CLR_NEWVAL = "NewValue";
    public static final String CLR_TIMESTAMP = "Timestamp";
    /**
     * The four CLR_TYPE_ strings are labels grouped with the revision columns but not part of
     * ClientRevisionFields. "ClientType" repeats the text of TABLE_CLIENT_TYPE.
     */
    public static final String CLR_TYPE_RENEW="Renew";
    public static final String CLR_TYPE_TYPE="ClientType";
    public static final String CLR_TYPE_GEO="GeoTag";
    public static final String CLR_TYPE_EDIT="Edit";
    //endregion

    //region Order Header
    public static final String OH_OrderId="Id";
    /**
     * OH_Fields lists all 17 OH_ names, starting with the Id on the line above, in declaration
     * order, plus IsSynced, 18 in all. Order headers are both uploaded through "SaveOrderHeader"
     * and fetched.
     */
    public static final String OH_OrderNo="OrderNo";
    public static final String OH_OrderClientId="ClientId";
    public static final String OH_OrderClientName="ClientName";
    public static final String OH_OrderEmpId="EmpId";
    public static final String OH_OrderPUnitId="PUnitId";
    public static final String OH_OrderDate="OrderDate";
    public static final String OH_OrderAmount="OrderAmount";
    public static final String OH_OrderStatus="OrderStatus";
    public static final String OH_OrderStatusDate="OrderStatusDate";
    public static final String OH_StatusRemark="StatusRemark";
    public static final String OH_OrderRemark="OrderRemark";
    public static final String OH_IsDeleted="IsDeleted";
    public static final String OH_CreatedDate="CreatedDate";
    public static final String OH_CreatedBy="CreatedBy";
    public static final String OH_ModifyDate="ModifyDate";
    public static final String OH_ModifyBy="ModifyBy";
    //endregion

    //region Order Detail
    public static final String OD_DetailId="Id";
    /**
     * OD_Fields holds the 14 OD_ names in declaration order, starting with the Id on the line
     * above, plus IsSynced. The detail array sits right after OH_Fields in both the upload and
     * fetch lists.
     */
    public static final String OD_OrderId="OrderId";
    public static final String OD_ProductId="ProductId";
    public static final String OD_ProductName="ProductName";
    public static final String OD_UOM="UOM";
    public static final String OD_NetWt="NetWt";
    public static final String OD_GrossWt="GrossWt";
    public static final String OD_Mrp="Mrp";
    public static final String OD_SalePrice="SalePrice";
    public static final String OD_Qty="Qty";
    public static final String OD_SubTotal="SubTotal";
    public static final String OD_IsDeleted="IsDeleted";
    public static final String OD_CreatedDate="CreatedDate";
    public static final String OD_CreatedBy="CreatedBy";
    //endregion

    //region - PriceList Header
    public static final String PLH_ID = "Id";
    /**
     * The price list header and detail groups are in FetchAllTables at positions 11 and 12. They
     * are in no upload list.
     */
    public static final String PLH_PriceListType = "PriceListType";
    public static final String PLH_ValidFrom = "ValidFrom";
    public static final String PLH_ValidTill = "ValidTill";
    public static final String PLH_IsActive = "IsActive";
    //endregion

    //region - PriceList Detail
    public static final String PLD_Id = "Id";
    /**
     * PLD_HdrId holds "PriceListHeaderId", while PLH_ID holds "Id". The two tables use different
     * column names for these values.
     */
    public static final String PLD_HdrId = "PriceListHeaderId";
    public static final String PLD_ProductId = "ProductId";
    public static final String PLD_Mrp = "Mrp";
    public static final String PLD_SalePrice = "SalePrice";
    public static final String PLD_IsDeleted = "IsDeleted";
    //endregion

    //region - Processing Unit
    public static final String PUnit_Id="Id";
    /**
     * The processing unit, product category and product groups feed FetchAllTables only. Each
     * field array keeps declaration order and ends with IsSynced.
     */
    public static final String PUnit_Code="PUnitCode";
    public static final String PUnit_Name="PUnitName";
    public static final String PUnit_Address="Address";
    public static final String PUnit_IsDeleted="IsDeleted";
    //endregion

    //region Product Category
    public static final String PCat_Id="Id";
    /**
     * PCat_Name and PRO_Name both hold "Name" but name columns in different tables.
     */
    public static final String PCat_Code="CategoryCode";
    public static final String PCat_Name="Name";
    public static final String PCat_Description="Description";
    public static final String PCat_ImagePath="ImagePath";
    public static final String PCat_IsDeleted="IsDeleted";
    //endregion

    //region Product
    public static final String PRO_Id="Id";
    /**
     * PRO_Fields lists all 12 PRO_ names, starting with the Id on the line above, plus IsSynced,
     * 13 entries.
     */
    public static final String PRO_Code="ProductCode";
    public static final String PRO_CategoryId="CategoryId";
    public static final String PRO_Name="Name";
    public static final String PRO_ShortDesc="ShortDesc";
    public static final String PRO_FullDesc="FullDesc";
    public static final String PRO_ImagePath="ImagePath";
    public static final String PRO_UOM="UOM";
    public static final String PRO_NetWt="NetWt";
    public static final String PRO_GrossWt="GrossWt";
    public static final String PRO_Mrp="Mrp";
    public static final String PRO_IsDeleted="IsDeleted";
    //endregion

    //region - Client PU Mapping
    public static final String PUClientMapping_Id="Id";
    /**
     * PUClientMapping_Field keeps the five mapping names in declaration order, starting with the
     * Id on the line above, and appends IsSynced.
     */
    public static final String PUClientMapping_PUnitId="PUnitId";
    public static final String PUClientMapping_ClientId="Clientid";
    public static final String PUClientMapping_IsDeleted="IsDeleted";
    public static final String PUClientMapping_Remarks="Remarks";
    //endregion

    //region - Media Files
    public static final String MED_Id="Id";
    /**
     * MediaFiles_Field leaves out the Id on the line above. The same array is used three times:
     * for upload through "SaveMediaFileRecord", at position 25 of FetchAllFields, and as the only
     * entry of UploadMediaFields.
     */
    public static final String MED_Name="Name";
    public static final String MED_Value="Value";
    public static final String MED_Type="Type";
    public static final String MED_RefWith="RefWith";
    public static final String MED_RefId="RefId";
    public static final String MED_RemoteName="RemoteName";
    //endregion

    //region - Form Activity
    public static final String FACT_Id="FormActivityId";
    /**
     * FACT_Id on the line above holds "FormActivityId". FormActivity_Field takes every FACT_ name
     * except FACT_Status and inserts LastModifyDate and UpdateFlag before Lat, Long and IsSynced,
     * 16 entries.
     */
    public static final String FACT_ProcessId="ProcessId";
    public static final String FACT_FormMasterId="FormMasterId";
    public static final String FACT_ParentFormActivityId="ParentFormActivityId";
    public static final String FACT_IsActive="IsActive";
    public static final String FACT_IsVerify="IsVerify";
    public static final String FACT_StageId="StageId";
    public static final String FACT_Status="Status";
    public static final String FACT_VerifyDate="VerifyDate";
    public static final String FACT_SignatureImg="SignatureImg";
    public static final String FACT_Remark="Remark";
    public static final String FACT_CreatedDate="CreatedDate";
    public static final String FACT_Lat="Lat";
    public static final String FACT_Long="Long";
    //endregion

    //region - Form Activity Steps
    public static final String FACTS_Id="Id";
    /**
     * FormActivitySteps_Field has the six FACTS_ names, starting with the Id on the line above,
     * plus LastModifyDate, UpdateFlag and IsSynced, 9 entries.
     */
    public static final String FACTS_StepId="StepId";
    public static final String FACTS_FormActivityId="FormActivityId";
    public static final String FACTS_StepJson="StepJson";
    public static final String FACTS_IsActive="IsActive";
    public static final String FACTS_CreatedDate="CreatedDate";
    //endregion

    //region - Form Master
    public static final String FM_Id="FormMasterId";
    /**
     * FM_Id on the line above holds "FormMasterId". In FormMaster_Field, FM_SeqNo is placed after
     * IsSynced rather than with the other FM_ names.
     */
    public static final String FM_ProcessMasterId="ProcessMasterId";
    public static final String FM_FormName="FormName";
    public static final String FM_FormDesc="FormDesc";
    public static final String FM_FormType="FormType";
    public static final String FM_IsVerificationReq="IsVerificationReq";
    public static final String FM_IsRequired="IsRequired";
    public static final String FM_IsMultipleAllow="IsMultipleAllow";
    public static final String FM_IsActive="IsActive";
    public static final String FM_ActivatorId="ActivatorId";
    public static final String FM_ParentId="ParentId";
    public static final String FM_SeqNo="SeqNo";
    //endregion

    //region - Form Master Steps
    public static final String FMS_Id="Id";
    /**
     * FMS_ mirrors the FACTS_ step columns, starting with the Id on the line above, but has no
     * created date or update flag.
     */
    public static final String FMS_StepId="StepId";
    public static final String FMS_FormMasterId="FormMasterId";
    public static final String FMS_StepJson="StepJson";
    public static final String FMS_IsActive="IsActive";
    //endregion

    //region - Init Value Mapping
    public static final String INIT_Id="InitMappingId";
    /**
     * INIT_Id on the line above holds "InitMappingId". InitValueMapping_Field is fetched through
     * FetchAllTables only.
     */
    public static final String INIT_ProcessMasterId="ProcessMasterId";
    public static final String INIT_FormMasterId="FormMasterId";
    public static final String INIT_InitFormMasterId="InitFormMasterId";
    public static final String INIT_ValueMapJson="ValueMapJson";
    public static final String INIT_IsActive="IsActive";
    //endregion

    //region - Process Master
    public static final String PM_Id="ProcessMasterId";
    /**
     * PM_Id on the line above holds "ProcessMasterId", the same text as FM_ProcessMasterId,
     * INIT_ProcessMasterId, PACT_ProcessMasterId and PSTAGE_ProcessMasterId. PM_Desc and TASK_Desc
     * hold "Desc", which is also the SQL keyword DESC.
     */
    public static final String PM_Name="Name";
    public static final String PM_Desc="Desc";
    public static final String PM_Type="Type";
    public static final String PM_HasVerifyForm="HasVerifyForm";
    public static final String PM_VerifyForm="VerifyFormId";
    public static final String PM_CanMultiple="CanMultiple";
    public static final String PM_IsActive="IsActive";
    public static final String PM_Remarks="Remarks";
    //endregion

    //region - Process Activity
    public static final String PACT_Id="ProcessId";
    /**
     * PACT_Id on the line above holds "ProcessId", the same text as FACT_ProcessId.
     * ProcessActivity_Field leaves out PACT_Stage and PACT_Status but adds LastModifyDate,
     * UpdateFlag and IsSynced.
     */
    public static final String PACT_ProcessMasterId="ProcessMasterId";
    public static final String PACT_ClientId="ClientId";
    public static final String PACT_EmpId="EmpId";
    public static final String PACT_StageId="StageId";
    public static final String PACT_TrgType="TrgType";
    public static final String PACT_IsActive="IsActive";
    public static final String PACT_Remarks="Remarks";
    public static final String PACT_Stage="ActStage";
    public static final String PACT_Status="Status";
    public static final String PACT_CreatedDate="CreatedDate";
    /**
     * Stage is the generic name placed in DeviceActivityFields. _Stage appears in no array.
     */
    public static final String Stage="Stage";
    public static final String _Stage="_Stage";
    //endregion

    //region - Process Stage
    public static final String PSTAGE_Id="Id";
    /**
     * ProcessStage_Field lists the five PSTAGE_ names, starting with the Id on the line above,
     * plus IsSynced. It is in all three fetch-related table lists that include
     * TblProcess_ProcessStage.
     */
    public static final String PSTAGE_ProcessMasterId="ProcessMasterId";
    public static final String PSTAGE_Status="Status";
    public static final String PSTAGE_Stage="Stage";
    public static final String PSTAGE_IsActive="IsActive";
    //endregion

    //region - Plan Mapping
    public static final String PlanMap_Id="PlanMapping_ID";
    /**
     * Every PlanMap_ value, including the one on the line above, carries a "PlanMapping_" prefix,
     * unlike most other groups' column names.
     */
    public static final String PlanMap_PlanBaseId="PlanMapping_PlanBaseID";
    public static final String PlanMap_Type="PlanMapping_Type";
    public static final String PlanMap_MapKey="PlanMapping_MapKey";
    //endregion

    //region - Region
    public static final String Region_Id="Id";
    /**
     * Region_Field holds the six Region_ names, starting with the Id on the line above, in order,
     * plus IsSynced.
     */
    public static final String Region_Name="RegionName";
    public static final String Region_Title="Title";
    public static final String Region_ParentId="ParentId";
    public static final String Region_JsonData="JsonData";
    public static final String Region_Remarks="Remarks";
    //endregion

    //region - Schedule Plan
    public static final String SchPlan_Id="PlanID";
    /**
     * SchPlan_BaseId holds "PlanBaseID", the same text as SCHFLP_PLANBASEID.
     */
    public static final String SchPlan_BaseId="PlanBaseID";
    public static final String SchPlan_EmpId="PlanEmpID";
    public static final String SchPlan_Name="PlanName";
    public static final String SchPlan_Description="PlanDescription";
    //endregion

    //region - SCHEDULE FOLLOWUP
    public static final String SCHFLP_ID = "FollowupId";
    /**
     * SchFollowupLogFields has all 18 SCHFLP_ names, starting with FollowupId on the line above,
     * plus IsSynced and UpdateFlag. Compared with FollowupLogFields it lacks ParentFollowupId,
     * Reason and NextFollowupId and adds PlanBaseID, Type and IsActive.
     */
    public static final String SCHFLP_PLANBASEID = "PlanBaseID";
    public static final String SCHFLP_CLTID = "ClientId";
    public static final String SCHFLP_TITLE = "Title";
    public static final String SCHFLP_DATE = "FollowupDate";
    public static final String SCHFLP_DESC = "FollowupDesc";
    public static final String SCHFLP_STATUS = "Status";
    public static final String SCHFLP_FLTID = "FollowupTypeId";
    public static final String SCHFLP_STAGE = "Stage";
    public static final String SCHFLP_CLDATE = "ClosingDate";
    public static final String SCHFLP_CHKACTID = "CheckoutActivityId";
    public static final String SCHFLP_CREATEDON = "CreatedDate";
    public static final String SCHFLP_CREATEDBY = "CreatedBy";
    public static final String SCHFLP_MODIFYON = "ModifyDate";
    public static final String SCHFLP_MODIFYBY = "ModifyBy";
    public static final String SCHFLP_REMARKS = "Remarks";
    public static final String SCHFLP_TYPE = "Type";
    public static final String SCHFLP_ISACTIVE = "IsActive";
    //endregion

    //region - Task
    public static final String TASK_Id="TaskId";
    /**
     * Task_Field has all 13 TASK_ names, starting with TaskId on the line above, plus
     * LastModifyDate and IsSynced, and is used for fetching. Uploads use the shorter
     * TaskUpload_Field.
     */
    public static final String TASK_ClientId="ClientId";
    public static final String TASK_EmpId="EmpId";
    public static final String TASK_StageId="StageId";
    public static final String TASK_Title="Title";
    public static final String TASK_TaskTypeId="TaskTypeId";
    public static final String TASK_TaskDueDate="TaskDueDate";
    public static final String TASK_Desc="Desc";
    public static final String TASK_ClosingDate="ClosingDate";
    public static final String TASK_CheckoutActivityId="CheckoutActivityId";
    public static final String TASK_TaskCycle="TaskCycle";
    public static final String TASK_IsActive="IsActive";
    public static final String TASK_Remarks="Remarks";
    public static final String TASK_CreatedDate="CreatedDate";
    //endregion

    //region - Task Type
    public static final String TTYPE_Id="TaskTypeId";
    /**
     * TaskType_Field and TaskStage_Field each list their group, starting with the Id on the line
     * above, in declaration order and end with IsSynced.
     */
    public static final String TTYPE_Name="TaskTypeName";
    public static final String TTYPE_DefJson="DefJson";
    public static final String TTYPE_IsActive="IsActive";
    //endregion

    //region - Task Stage
    public static final String TSTAGE_Id="Id";
    public static final String TSTAGE_Status="Status";
    public static final String TSTAGE_Stage="Stage";
    public static final String TSTAGE_IsActive="IsActive";
    //endregion

    //region - Task Transaction
    public static final String TTRANS_Id="TaskTransaction_ID";
    /**
     * TTRANS_Id on the line above holds "TaskTransaction_ID", and TTRANS_TaskId holds
     * "Action_Task_ID". TaskTransaction_Field lists all ten TTRANS_ names plus IsSynced.
     */
    public static final String TTRANS_ActionType="ActionType";
    public static final String TTRANS_TaskId="Action_Task_ID";
    public static final String TTRANS_EmpId="EmpId";
    public static final String TTRANS_ClientId="ClientId";
    public static final String TTRANS_TransactionId="Transaction_ID";
    public static final String TTRANS_Status="Status";
    public static final String TTRANS_Stage="Stage";
    public static final String TTRANS_Remarks="Remarks";
    public static final String TTRANS_CreatedDate="CreatedDate";
    //endregion

    //region - FollowUp Stage
    public static final String FOLLOWUPSTAGE_POSTPONE = "Postpone";
    /**
     * The stage and status strings here are values, not column names, and none is in a field
     * array.
     */
    public static final String FOLLOWUPSTAGE_NEW = "New";
    //endregion

    //region - FollowUp Status
    public static final String FOLLOWUPSTATUS_OPEN="Open";
    /**
     * Open, Cancelled and Close are the three status strings defined in this group.
     */
    public static final String FOLLOWUPSTATUS_CANCELLED="Cancelled";
    public static final String FOLLOWUPSTATUS_CLOSE="Close";
    //endregion

    //region - Table Fields
    public static final String[] ClientTypeFields = {CLT_TYPEID, CLT_TYPE, CLT_NAME, CLT_PCODE,
            CLT_MODIFYBY, CLT_MODIFYON, CLT_REMARKS, IsSynced};
    /**
     * ClientMasterFields has 27 entries, starting with ClientTypeFields' 8 on the lines above.
     * Each array in this region fixes the order of one table's column list and is reused by the
     * sync lists below.
     */
    public static final String[] ClientMasterFields = {CLM_ID, CLM_NAME, CLM_CREATEDBY, CLM_CREATEDON, CLM_MODIFYBY,
            CLM_MODIFYON, CLM_REMARKS, CLM_STARTDATE, CLM_VALIDUPTO, CLM_CINFO, CLM_LAT, CLM_LONG, CLM_STATUS, CLM_ISRENEW,
            CLM_TYPEID, CLM_RATING, CLM_LAST_ACTDATE, CLM_ACTID, CLM_CPERSON, CLM_CNO, CLM_CEMAILID,
            CLM_ADDRESS, CLM_CITY, CLM_STATE, CLM_PINCODE, IsSynced, UpdateFlag};
    /**
     * FollowupTypeFields covers all six FLT_ names plus IsSynced.
     */
    public static final String[] FollowupTypeFields = {FLT_ID, FLT_NAME, FLT_DESC,
            FLT_MODIFYON, FLT_REMARKS, FLT_ICON, IsSynced};
    /**
     * ActivityLogFields is shared by the upload list, FetchAllFields and FetchAllNewFields.
     */
    public static final String[] ActivityLogFields = {ACT_ID, ACT_TYPE, ACT_TIMESTAMP, ACT_EMPID, ACT_MESSAGE,
            ACT_LAT, ACT_LONG, ACT_CLIENTID, ACT_FORMTEMPID, ACT_PARENTID, ACT_FOLLOWUPID, ACT_FOLLOWUPTYPEID, ACT_LOCATIONFLAG,
            IsSynced};
    /**
     * FollowupLogFields ends with FollowupId, IsSynced and UpdateFlag, 20 entries.
     */
    public static final String[] FollowupLogFields = {FLP_CLTID, FLP_STATUS, FLP_TITLE, FLP_FLTID, FLP_DATE,
            FLP_PFLPID, FLP_DESC, FLP_STAGE, FLP_REASON, FLP_CLDATE, FLP_NEXTFLPID,
            FLP_CHKACTID, FLP_CREATEDON, FLP_CREATEDBY, FLP_MODIFYON, FLP_MODIFYBY, FLP_REMARKS, FLP_ID,
            IsSynced, UpdateFlag};
    public static final String[] SchFollowupLogFields = {SCHFLP_ID, SCHFLP_CLTID, SCHFLP_STATUS, SCHFLP_TITLE, SCHFLP_FLTID,
            SCHFLP_DATE, SCHFLP_DESC, SCHFLP_STAGE, SCHFLP_CLDATE, SCHFLP_CHKACTID, SCHFLP_CREATEDON, SCHFLP_CREATEDBY,
            SCHFLP_MODIFYON, SCHFLP_MODIFYBY, SCHFLP_REMARKS, SCHFLP_ISACTIVE, SCHFLP_TYPE, SCHFLP_PLANBASEID, IsSynced, UpdateFlag};
    public static final String[] LeavesFields = {LV_EMP_ID, LV_Date, LV_Type, IsSynced};
    /**
     * LocationHistoryFields has 11 names and no id or IsSynced. It appears only in the upload
     * list, at position 2.
     */
    public static final String[] LocationHistoryFields = {LH_TIMESTAMP, LH_LAT, LH_LONG, LH_EID, LH_PROVIDER, LH_SPEED,
            LH_ACCURACY, LH_DISTANCE, LH_HEADING, LH_ACTIVITY, LH_ADDRESS};
    public static final String[] ClientRevisionFields = {CLR_CLIENTID, CLR_REVISIONTYPE, CLR_OLDVAL, CLR_NEWVAL,
            CLR_TIMESTAMP};
    /**
     * DeviceActivityFields has 13 names and appears only in the upload list, at position 4.
     */
    public static final String[] DeviceActivityFields = {DAC_ACTTYPE, DAC_EMPID, DAC_TIMESTAMP, DAC_GPSSTATUS,
            DAC_DATASTAUS, DAC_GPSMODE, DAC_BATTERYPER, DAC_CHGSTATUS, DAC_OTHER_INFO, IsSynced, RetryCount, Stage,
            RetryAt};
    /**
     * Three entries and no IsSynced.
     */
    public static final String[] SettingNewFields = {SETN_NAME, SETN_TYPE, SETN_VALUE};
    public static final String[] OH_Fields = {OH_OrderId, OH_OrderNo, OH_OrderClientId, OH_OrderClientName, OH_OrderEmpId, OH_OrderPUnitId,
            OH_OrderDate, OH_OrderAmount, OH_OrderStatus, OH_OrderStatusDate, OH_StatusRemark, OH_OrderRemark, OH_IsDeleted,
            OH_CreatedDate, OH_CreatedBy, OH_ModifyDate, OH_ModifyBy, IsSynced};
    public static final String[] OD_Fields = {OD_DetailId, OD_OrderId, OD_ProductId, OD_ProductName, OD_UOM, OD_NetWt, OD_GrossWt,
            OD_Mrp, OD_SalePrice, OD_Qty, OD_SubTotal, OD_IsDeleted, OD_CreatedDate, OD_CreatedBy, IsSynced};
    public static final String[] PLH_Fields = {PLH_ID, PLH_PriceListType, PLH_ValidFrom, PLH_ValidTill, PLH_IsActive, IsSynced};
    /**
     * PLD_Fields holds the six PLD_ names plus IsSynced.
     */
    public static final String[] PLD_Fields = {PLD_Id, PLD_HdrId, PLD_ProductId, PLD_Mrp, PLD_SalePrice, PLD_IsDeleted,
            IsSynced};
    public static final String[] PUnit_Fields = {PUnit_Id, PUnit_Code, PUnit_Name, PUnit_Address, PUnit_IsDeleted, IsSynced};
    public static final String[] PCat_Fields = {PCat_Id, PCat_Code, PCat_Name, PCat_Description, PCat_ImagePath, PCat_IsDeleted,
            IsSynced};
    public static final String[] PRO_Fields = {PRO_Id, PRO_Code, PRO_CategoryId, PRO_Name, PRO_ShortDesc, PRO_FullDesc,
            PRO_ImagePath, PRO_UOM, PRO_NetWt, PRO_GrossWt, PRO_Mrp, PRO_IsDeleted, IsSynced};
    public static final String[] PUClientMapping_Field = {PUClientMapping_Id, PUClientMapping_PUnitId, PUClientMapping_ClientId,
            PUClientMapping_IsDeleted, PUClientMapping_Remarks, IsSynced};
    public static final String[] MediaFiles_Field = {MED_Name, MED_Value, MED_Type, MED_RefWith, MED_RefId, MED_RemoteName,
            IsSynced};
    /**
     * FormActivity_Field, FormActivitySteps_Field and ProcessActivity_Field each appear once in
     * the upload list and once in FetchAllFields.
     */
    public static final String[] FormActivity_Field = {FACT_Id, FACT_ProcessId, FACT_FormMasterId,
            FACT_ParentFormActivityId, FACT_IsActive, FACT_IsVerify, FACT_StageId, FACT_VerifyDate, FACT_SignatureImg, FACT_Remark,
            FACT_CreatedDate, LastModifyDate, UpdateFlag, FACT_Lat, FACT_Long, IsSynced};
    public static final String[] FormActivitySteps_Field = {FACTS_Id, FACTS_StepId, FACTS_FormActivityId, FACTS_StepJson, FACTS_IsActive,
            FACTS_CreatedDate, LastModifyDate, UpdateFlag, IsSynced};
    /**
     * 13 entries, with SeqNo last after IsSynced.
     */
    public static final String[] FormMaster_Field = {FM_Id, FM_ProcessMasterId, FM_FormName, FM_FormDesc,
            FM_FormType, FM_IsVerificationReq, FM_IsRequired, FM_IsMultipleAllow, FM_IsActive, FM_ActivatorId, FM_ParentId,
            IsSynced, FM_SeqNo};
    public static final String[] FormMasterSteps_Field = {FMS_Id, FMS_StepId, FMS_FormMasterId, FMS_StepJson, FMS_IsActive,
            IsSynced};
    public static final String[] InitValueMapping_Field = {INIT_Id, INIT_ProcessMasterId, INIT_FormMasterId,
            INIT_InitFormMasterId, INIT_ValueMapJson, INIT_IsActive, IsSynced};
    public static final String[] ProcessMaster_Field = {PM_Id, PM_Name, PM_Desc, PM_Type, PM_HasVerifyForm,
            PM_VerifyForm, PM_CanMultiple, PM_IsActive, PM_Remarks, IsSynced};
    public static final String[] ProcessActivity_Field = {PACT_Id, PACT_ProcessMasterId, PACT_ClientId, PACT_EmpId,
            PACT_StageId, PACT_IsActive, PACT_Remarks, PACT_TrgType, PACT_CreatedDate, LastModifyDate, UpdateFlag, IsSynced};
    /**
     * AutoSyncSetting_Field holds the eleven SYNC_ column names and no IsSynced. It ends all three
     * fetch-related field lists that include tblAutoSyncSetting.
     */
    public static final String[] AutoSyncSetting_Field = {SYNC_Id, SYNC_TABLE_NAME, SYNC_PRIMARY_KEY, SYNC_TIMESTAMP, SYNC_MODE,
            SYNC_SOURCE, SYNC_DESTINATION, SYNC_IS_ACTIVE, SYNC_OnCollPref, SYNC_ActIfExists, SYNC_ChangeScope};
    public static final String[] ProcessStage_Field = {PSTAGE_Id, PSTAGE_ProcessMasterId, PSTAGE_Status, PSTAGE_Stage, PSTAGE_IsActive,
            IsSynced};
    public static final String[] PlanMapping_Field = {PlanMap_Id, PlanMap_PlanBaseId, PlanMap_Type,
            PlanMap_MapKey, IsSynced};
    public static final String[] Region_Field = {Region_Id, Region_Name, Region_Title, Region_ParentId, Region_JsonData, Region_Remarks,
            IsSynced};
    public static final String[] SchedulePlan_Field = {SchPlan_Id, SchPlan_BaseId, SchPlan_EmpId, SchPlan_Name,
            SchPlan_Description, IsSynced};
    /**
     * Task_Field has 16 entries: the 13 TASK_ names, LastModifyDate and IsSynced.
     */
    public static final String[] Task_Field = {TASK_Id, TASK_ClientId, TASK_EmpId, TASK_StageId, TASK_Title, TASK_TaskTypeId,
            TASK_TaskDueDate, TASK_Desc, TASK_ClosingDate, TASK_CheckoutActivityId, TASK_TaskCycle, TASK_IsActive, TASK_Remarks,
            TASK_CreatedDate, LastModifyDate, IsSynced};
    /**
     * TaskUpload_Field is a 7-name subset of Task_Field without IsSynced. It is what
     * UploadTransactionFields pairs with TblTask and "UpdateTask".
     */
    public static final String[] TaskUpload_Field = {TASK_Id, TASK_StageId, TASK_ClosingDate, TASK_CheckoutActivityId,
            TASK_Remarks, TASK_CreatedDate, LastModifyDate};
    public static final String[] TaskType_Field = {TTYPE_Id, TTYPE_Name, TTYPE_DefJson, TTYPE_IsActive, IsSynced};
    /**
     * 11 entries: the ten TTRANS_ names and IsSynced.
     */
    public static final String[] TaskTransaction_Field = {TTRANS_Id, TTRANS_ActionType, TTRANS_TaskId, TTRANS_EmpId,
            TTRANS_ClientId, TTRANS_TransactionId, TTRANS_Status, TTRANS_Stage, TTRANS_Remarks, TTRANS_CreatedDate, IsSynced};
    public static final String[] TaskStage_Field = {TSTAGE_Id, TSTAGE_Status, TSTAGE_Stage, TSTAGE_IsActive, IsSynced};
    //endregion

    //region - Sync Definitions
    public static final String[] FetchMasterTables = {TABLE_AUTOSYNCSETTINGS, TABLE_CLIENT_TYPE, TABLE_FOLLOWUPTYPE, TABLE_SETTINGS_NEW,
            TABLE_TblProcess_ProcessStage, TABLE_TblTaskType, TABLE_TblTaskStage};
    /**
     * FetchMasterTables on the line above, this method list and FetchMasterFields each have 7
     * entries that line up by position. For example, position 1 pairs ClientType with
     * "FetchClientType" and ClientTypeFields. A table added to one must go at the same position in
     * all three.
     */
    public static final String[] FetchMasterSoapMethods = {"FetchtblAutoSyncSetting", "FetchClientType",
            "FetchFollowupType", "FetchSettingNew", "FetchTblProcess_ProcessStage", "FetchTblTaskType",
            "FetchTblTaskStage"};
    /**
     * Each element is a reference to a field array defined above, so it always matches that
     * table's column list.
     */
    public static final String[][] FetchMasterFields = {AutoSyncSetting_Field, ClientTypeFields,
            FollowupTypeFields, SettingNewFields, ProcessStage_Field,
            TaskType_Field, TaskStage_Field};
    /**
     * FetchAllTables and FetchAllFields each have 32 entries that line up by position, for example
     * 0 is ClientMaster with ClientMasterFields and 31 is tblAutoSyncSetting with
     * AutoSyncSetting_Field. Every table in FetchMasterTables and FetchAllNewTables also appears
     * here. No method-name array is defined for this list.
     */
    public static final String[] FetchAllTables = {TABLE_CLIENTMASTER, TABLE_FOLLOWUPLOG, TABLE_ACTIVITY, TABLE_SCHFOLLOWUPLOG,
            TABLE_Tbl_Region, TABLE_Tbl_ShedulePlan, TABLE_TblTask, TABLE_TblProcess_ProcessMaster, TABLE_TblProcess_FormMaster,
            TABLE_TblProcess_FormMasterSteps, TABLE_SETTINGS_NEW, TABLE_TblPriceListHeader, TABLE_TblPriceListDetail,
            TABLE_TblProcessingUnit, TABLE_TblProductCategory, TABLE_TblProducts, TABLE_TblClientPUnitMapping,
            TABLE_TblProcess_InitValueMapping, TABLE_Tbl_PlanMapping, TABLE_TblTask_ActivityTransaction_Log, TABLE_TblOrderHeader,
            TABLE_TblOrderDetails, TABLE_TblProcess_ProcessActivity, TABLE_TblProcess_FormActivity, TABLE_TblProcess_FormActivitySteps,
            TABLE_TblMediaFiles, TABLE_TblProcess_ProcessStage, TABLE_TblTaskType, TABLE_CLIENT_TYPE, TABLE_FOLLOWUPTYPE, TABLE_TblTaskStage,
            TABLE_AUTOSYNCSETTINGS};
    /**
     * The order must match FetchAllTables exactly: position 13 is TblProcessingUnit with
     * PUnit_Fields, and position 19 is the task transaction log with TaskTransaction_Field.
     */
    public static final String[][] FetchAllFields = {ClientMasterFields, FollowupLogFields,
            ActivityLogFields, SchFollowupLogFields, Region_Field,
            SchedulePlan_Field, Task_Field, ProcessMaster_Field,
            FormMaster_Field, FormMasterSteps_Field, SettingNewFields,
            PLH_Fields, PLD_Fields, PUnit_Fields, PCat_Fields,
            PRO_Fields, PUClientMapping_Field, InitValueMapping_Field,
            PlanMapping_Field, TaskTransaction_Field, OH_Fields,
            OD_Fields, ProcessActivity_Field, FormActivity_Field,
            FormActivitySteps_Field, MediaFiles_Field, ProcessStage_Field,
            TaskType_Field, ClientTypeFields, FollowupTypeFields,
            TaskStage_Field, AutoSyncSetting_Field};
    /**
     * FetchAllNewTables, FetchAllNewFields and FetchAllNewMethods each have 12 entries aligned by
     * position. The last two are tblAutoSyncSetting with AutoSyncSetting_Field and
     * "FetchtblAutoSyncSetting", then SettingsNew with SettingNewFields and "FetchSettingNew".
     */
    public static final String[] FetchAllNewTables = {TABLE_CLIENTMASTER, TABLE_FOLLOWUPLOG, TABLE_ACTIVITY, TABLE_SCHFOLLOWUPLOG,
            TABLE_Tbl_Region, TABLE_Tbl_ShedulePlan, TABLE_TblTask, TABLE_TblProcess_ProcessMaster, TABLE_TblProcess_FormMaster,
            TABLE_TblProcess_FormMasterSteps, TABLE_AUTOSYNCSETTINGS, TABLE_SETTINGS_NEW};
    /**
     * Same order as FetchAllNewTables. Position 6 is TblTask with Task_Field.
     */
    public static final String[][] FetchAllNewFields = {ClientMasterFields, FollowupLogFields,
            ActivityLogFields, SchFollowupLogFields, Region_Field,
            SchedulePlan_Field, Task_Field, ProcessMaster_Field,
            FormMaster_Field, FormMasterSteps_Field, AutoSyncSetting_Field,
            SettingNewFields};
    /**
     * Position 5 reads "FetchTbl_SchedulePlan" for the Tbl_ShedulePlan table. The two method names
     * at the end are also used in FetchMasterSoapMethods.
     */
    public static final String[] FetchAllNewMethods = {"FetchClientMaster", "FetchFollowupLog", "FetchActivityLog",
            "FetchSchFollowupLog", "FetchTbl_Region", "FetchTbl_SchedulePlan", "FetchTblTask",
            "FetchTblProcess_ProcessMaster", "FetchTblProcess_FormMaster", "FetchTblProcess_FormMasterSteps",
            "FetchtblAutoSyncSetting", "FetchSettingNew"};
    /**
     * UploadTransactionTables, UploadTransactionSoapMethods and UploadTransactionFields each have
     * 16 entries aligned by position. For example, position 1 is FollowUpLog with
     * "SaveFollowupLog2" and the 20-name FollowupLogFields. LocationHistory, DeviceActivity,
     * ClientRevision and Leaves appear only in this list, not in any fetch list.
     */
    public static final String[] UploadTransactionTables = {TABLE_ACTIVITY, TABLE_FOLLOWUPLOG, TABLE_LOCATIONHISTORY,
            TABLE_CLIENTMASTER, TABLE_DEVICEACTIVITY, TABLE_CLIENTREVISION, TABLE_SCHFOLLOWUPLOG, TABLE_LEAVE, TABLE_TblOrderHeader,
            TABLE_TblOrderDetails, TABLE_TblMediaFiles, TABLE_TblProcess_FormActivity, TABLE_TblProcess_FormActivitySteps,
            TABLE_TblProcess_ProcessActivity, TABLE_TblTask, TABLE_TblTask_ActivityTransaction_Log};
    /**
     * Names starting with Update are used for Leaves at position 7 and TblTask at position 14. All
     * other positions use Save names.
     */
    public static final String[] UploadTransactionSoapMethods = {"SaveActivityLog", "SaveFollowupLog2", "SaveLocation",
            "SaveClientMaster2", "SaveDeviceActivity", "SaveClientRevision", "SaveSchFollowupLog", "UpdateLeave",
            "SaveOrderHeader", "SaveOrderDetail", "SaveMediaFileRecord", "SaveFormActivity", "SaveFormActivitySteps",
            "SaveProcessActivity", "UpdateTask", "SaveTaskTransaction"};
    /**
     * Position 14 pairs TblTask with TaskUpload_Field rather than Task_Field, so task uploads
     * carry only 7 columns.
     */
    public static final String[][] UploadTransactionFields = {ActivityLogFields,
            FollowupLogFields, LocationHistoryFields, ClientMasterFields,
            DeviceActivityFields, ClientRevisionFields, SchFollowupLogFields,
            LeavesFields, OH_Fields, OD_Fields, MediaFiles_Field,
            FormActivity_Field, FormActivitySteps_Field, ProcessActivity_Field,
            TaskUpload_Field, TaskTransaction_Field};
    /**
     * UploadMediaFields and UploadMediaTables each have one entry: TblMediaFiles with
     * MediaFiles_Field. TblMediaFiles is also at position 10 of the transaction upload list.
     */
    public static final String[][] UploadMediaFields = {MediaFiles_Field};
    /**
     * Its single entry at position 0 lines up with UploadMediaFields on the line above.
     */
    public static final String[] UploadMediaTables = {TABLE_TblMediaFiles};
    //endregion

}
