/*
 * Defines the app's local SQLite schema: onCreate builds client, follow-up, location, activity,
 * order, catalogue, process/form, plan and task tables, the views that join them, and seeds
 * SyncSettings. onUpgrade hands a stored version from 50 to 56 to the matching UpgradeHelper
 * routine. Any other stored version goes through clearDB, which drops every object and calls
 * Session.logoutUser, and then onCreate rebuilds the schema empty. Many tables repeat the same
 * sync bookkeeping columns: isSynced, RetryCount, a Stage (or _Stage) counter and RetryAt. Several
 * views read other views, so column changes spread across them.
 */
package com.solvelix.bizzypulse.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MyDBManager extends DatabaseManager {
	/**
	 * Log tag used for the warning written when an upgrade falls back to wiping the database.
	 */
	private static final String TAG = "BIZZY_DBHelper";
	/**
	 * Schema version handed to the base class. onUpgrade only has migration branches for stored
	 * versions 50 to 56, so a stored 57 would reach the wipe path if this number were raised
	 * without adding a branch for 57.
	 */
	private static final int DATABASE_VERSION = 57;
	/**
	 * Kept only so onUpgrade can pass it to each UpgradeHelper migration.
	 */
	Context ctx;
	/**
	 * DDL for the auto-sync settings table. Every column is text and there is no key. It is public
	 * and static, and onCreate runs it between ClientRevision and DeviceActivity.
	 */
	public static String AutoSynCreateScript = "create table tblAutoSyncSetting (" +
			"Id text," +
			"TableName text," +
			"PrimaryKey text," +
			"TimeStamp text," +
			"Mode text," +
			"Source text," +
			"Destination text," +
			"IsActive text," +
			"OnCollisionPreferred text," +
			"ActionIfExists text," +
			"ChangeScope text);";
	/**
	 * Passes the database name "WTFDb" and DATABASE_VERSION to the base class, then keeps the
	 * context for upgrades.
	 */
	public MyDBManager(Context context) {
		super(context, "WTFDb", DATABASE_VERSION);
		ctx = context;
	}

	/**
	 * Builds the full schema on an empty database and also rebuilds it after clearDB. Tables are
	 * created before the views that read them. ViewClientMaster comes before ViewCurrFollowup,
	 * ViewCurrSchFollowup and ViewTask, which select from it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// No primary key, so ClientTypeId can repeat. A client whose type appears twice shows up
		// twice in ViewClientMaster, because that view joins on this id.
		db.execSQL("create table ClientType (" +
				"ClientTypeId text," +
				"ClientType text," +
				"ClientTypeName text," +
				"PrefixCode text," +
				"ModifyBy text," +
				"ModifyDate text," +
				"Remarks text"+
				",isSynced text);"
		);

		// UpdateFlag defaults to 'Save'. The retry columns default to 0 and '0', so a row inserted
		// without them starts with no retries.
		db.execSQL("create table ClientMaster (" +
				"ClientId text," +
				"ClientName text,"+
				"CreatedBy text," +
				"CreatedDate text," +
				"ModifyBy text," +
				"ModifyDate text," +
				"Remarks text," +
				"StartDate text," +
				"Validupto text," +
				"ClientInfo text," +
				"Lat text," +
				"Long text," +
				"Status text," +
				"IsRenew text," +
				"ClientTypeId text," +
				"Rating text," +
				"LastActivityDate text," +
				"LastActivityId text," +
				"ContactPerson text," +
				"ContactNo text," +
				"EmailId text," +
				"Address text," +
				"City text," +
				"State text," +
				"Pincode text" +
				",isSynced text,UpdateFlag text default 'Save'" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"

		);

 		// The only table here keyed by an autoincrement integer among the location data. Address
 		// defaults to an empty string rather than NULL.
 		db.execSQL("create table LocationHistory (id integer PRIMARY KEY  AUTOINCREMENT," +
				"TimeStamp text," +
				"Lat text," +
				"Long text," +
				"EmpId text," +
				"Provider text," +
				"Speed text," +
				"Accuracy text," +
				"Distance text," +
				"Heading text," +
				"Activity text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
				",Address text default ''" +
				");"
 		);

		// Reference columns default to the string '0' instead of NULL. A log row with no follow-up
		// therefore joins only to a follow-up whose id is literally '0'.
		db.execSQL("create table ActivityLog (" +
				"ActivityId text," +
				"ActivityType text," +
				"TimeStamp text," +
				"EmpId text default '0'," +
				"Message text," +
				"Lat text," +
				"Long text," +
				"ClientId text default '0'," +
				"FormTemplateId text default '0'," +
				"ParentId text default '0'," +
				"FollowupId text default '0'," +
				"FollowupTypeId text default '0'," +
				"LocationFlag text default '0'" +
				",isSynced text default '0'" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
 		);

		// Lookup table with isSynced only and no retry columns. Both follow-up views inner-join on
		// FollowupTypeId, so a follow-up with an unknown type drops out of them.
		db.execSQL("create table FollowUpType (" +
				"FollowupTypeId text," +
				"FollowupTypeName text," +
				"FollowupTypeDesc text," +
				"ModifyDate text," +
				"Remarks text," +
				"Icon text" +
				",isSynced text" +
				");"
 		);

		// Stage here is a text business column, so the integer sync counter is named _Stage.
		// SQLite rejects two columns with the same name, and queries on this table must use _Stage
		// for sync state.
		db.execSQL("create table FollowUpLog (" +
				"FollowupId text," +
				"ClientId text default '0'," +
				"Status text," +
				"Title text," +
				"FollowupTypeId text default '0'," +
				"FollowupDate text," +
				"ParentFollowupId text default '0'," +
				"FollowupDesc text," +
				"Stage text," +
				"Reason text," +
				"ClosingDate text," +
				"NextFollowupId text default '0'," +
				"CheckoutActivityId text default '0'," +
				"CreatedDate text," +
				"CreatedBy text," +
				"ModifyDate text," +
				"ModifyBy text," +
				"Remarks text" +
				",isSynced text default '0'" +
				",UpdateFlag text default 'Save'" +
				",RetryCount integer default 0" +
				",_Stage integer default 0" +
                ",RetryAt text default '0'" +
				");"
		);


		// Local-only record with no sync columns.
		db.execSQL("create table UserActivity (" +
				"Id integer PRIMARY KEY  AUTOINCREMENT," +
				"TimeStamp text," +
				"Type text," +
				"Name text,"+
				"Confidence text" +
				");"

		);


		// One row per stage number with its SyncInterval and MaxCount. The stage numbers are fixed
		// by the seed inserts further down.
		db.execSQL("create table SyncSettings (" +
				"Stage integer PRIMARY KEY  AUTOINCREMENT,"+
				"SyncInterval integer,"+
				"MaxCount integer" +
				");"
		);

		// Each row records one change to a client as an old and new value pair, with the usual
		// sync columns.
		db.execSQL("create table ClientRevision (" +
				"Id integer PRIMARY KEY  AUTOINCREMENT," +
				"ClientId text," +
				"RevisionType text," +
				"OldValue text," +
				"NewValue text," +
				"Timestamp text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"

		);

		db.execSQL(AutoSynCreateScript);
		// Device status snapshots stored as text fields, with the usual sync columns.
		db.execSQL("create table DeviceActivity (" +
				"Id integer PRIMARY KEY  AUTOINCREMENT," +
				"EmpId text," +
				"ActivityType text," +
				"TimeStamp text," +
				"GPSStatus text," +
				"DataStatus text," +
				"GPSMode text," +
				"BatteryPer text," +
				"ChargingStatus text," +
				"OtherInfo text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"

		);


		// Mirrors FollowUpLog and adds IsActive, Type and PlanBaseID. It also uses _Stage for the
		// sync counter because Stage is a text column here.
		db.execSQL("create table SchFollowUpLog (" +
				"FollowupId text," +
				"ClientId text default '0'," +
				"Status text," +
				"Title text," +
				"FollowupTypeId text default '0'," +
				"FollowupDate text," +
				"FollowupDesc text," +
				"Stage text," +
				"ClosingDate text," +
				"CheckoutActivityId text default '0'," +
				"CreatedDate text," +
				"CreatedBy text," +
				"ModifyDate text," +
				"ModifyBy text," +
				"Remarks text," +
				"IsActive text," +
				"Type text," +
				"PlanBaseID text" +
				",isSynced text default '0'" +
				",UpdateFlag text default 'Save'" +
				",RetryCount integer default 0" +
				",_Stage integer default 0" +
                ",RetryAt text default '0'" +
				");"
		);

		// Free-form name, type and value rows with no key and no sync columns.
		db.execSQL("create table SettingsNew (" +
				"SettingName text," +
				"SettingType text," +
				"SettingValue text" +
				");"

		);

		// Leave entries per employee, with the usual sync columns.
		db.execSQL("create table Leaves (" +
				"EmpId text," +
				"TimeStamp text," +
				"LeaveType text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"

		);

		// Drops any existing copy so the create statement cannot fail on an existing view.
		db.execSQL("DROP VIEW IF EXISTS ViewClientMaster");
		// Shows only clients with Status '1' that have a matching ClientType row, adding the type
		// name. Clients whose type is missing are left out of every view built on this one.
		db.execSQL("Create view ViewClientMaster as "+
				"SELECT ClientMaster.ClientId,ClientMaster.ClientName,ClientMaster.ClientTypeId,ClientType.ClientTypeName,ClientMaster.Address,ClientMaster.State,"+
				"ClientMaster.City,ClientMaster.Pincode,ClientMaster.Validupto,ClientMaster.Lat,ClientMaster.Long,ClientMaster.ContactPerson,ClientMaster.ContactNo,"+
				"ClientMaster.EmailId,ClientMaster.Status,ClientMaster.IsRenew "+
				"FROM  ClientMaster INNER JOIN ClientType ON ClientMaster.ClientTypeId = ClientType.ClientTypeId where Status='1'"
		);

		db.execSQL("DROP VIEW IF EXISTS ViewCurrFollowup");
		// The Status = 'Open' test sits in an inner join's ON clause, so it filters like a WHERE.
		// Because it joins ViewClientMaster, open follow-ups of inactive clients are left out.
		db.execSQL("Create view ViewCurrFollowup as "+
				"SELECT FollowUpLog.FollowupId, FollowUpLog.ClientId,ViewClientMaster.ClientName,ViewClientMaster.Address,"+
				"ViewClientMaster.ClientTypeName,ViewClientMaster.IsRenew, FollowUpLog.Status, FollowUpLog.Title,FollowUpLog.FollowupTypeId,"+
				"FollowUpType.FollowupTypeName,FollowUpLog.FollowupDate, FollowUpLog.FollowupDesc,FollowUpType.Icon, FollowUpLog.ParentFollowupId "+
				"FROM FollowUpLog INNER JOIN FollowUpType ON FollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId "+
				"INNER JOIN  ViewClientMaster ON FollowUpLog.ClientId = ViewClientMaster.ClientId AND FollowUpLog.Status = 'Open'"
		);

		db.execSQL("DROP VIEW IF EXISTS ViewPrevFollowup");
		// Closed follow-ups of any status other than 'Open'. The left join keeps rows with no
		// matching checkout activity, and Message is NULL for those.
		db.execSQL("Create view ViewPrevFollowup as "+
				"SELECT FollowUpLog.FollowupId, FollowUpLog.ClientId, FollowUpLog.Status, FollowUpLog.Title, FollowUpType.FollowupTypeName,"+
				"FollowUpLog.FollowupDate, FollowUpLog.FollowupDesc,FollowUpType.Icon, FollowUpLog.ParentFollowupId, ActivityLog.Message "+
				"FROM FollowUpLog INNER JOIN FollowUpType ON FollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId "+
				"LEFT OUTER JOIN  ActivityLog ON FollowUpLog.CheckoutActivityId = ActivityLog.ActivityId WHERE FollowUpLog.Status <> 'Open'"
		);

		// For each activity tied to a follow-up, compares the activity's calendar day with the
		// parent follow-up's FollowupDate. An activity one day before gives 'EARLY' and one day
		// after gives 'LATE'. The same day, a missing parent, or a value date() cannot parse gives
		// NULL comparisons and ends as 'ON TIME'.
		db.execSQL("Create view ViewActivityLog_Flp as " +
						"SELECT  ActivityLog.ActivityId,ActivityLog.ClientId," +
							"ActivityLog.TimeStamp, ActivityLog.Message,ViewPrevFollowup.FollowupDate AS LastFollowupDate, " +
							"CASE WHEN (date(ActivityLog.TimeStamp) < date(ViewPrevFollowup.FollowupDate) AND ViewPrevFollowup.FollowupDate IS NOT NULL) THEN 'EARLY' " +
							"ELSE CASE WHEN (date( ActivityLog.TimeStamp) > date(ViewPrevFollowup.FollowupDate) AND ViewPrevFollowup.FollowupDate IS NOT NULL) THEN 'LATE' " +
							"ELSE 'ON TIME' END END AS Remark,'FollowUpLog' as ActivityType " +
							"FROM ActivityLog INNER JOIN FollowUpLog ON ActivityLog.FollowupId = FollowUpLog.FollowupId AND ActivityLog.ClientId = FollowUpLog.ClientId " +
							"LEFT OUTER JOIN ViewPrevFollowup ON FollowUpLog.ParentFollowupId = ViewPrevFollowup.FollowupId"
		);

		// Same EARLY/LATE/ON TIME rule, but it matches ActivityLog.ParentId to a scheduled
		// follow-up and compares against that schedule's own FollowupDate, with no parent lookup.
		db.execSQL("Create view ViewActivityLog_SchFlp as " +
						"SELECT  ActivityLog.ActivityId,ActivityLog.ClientId," +
						"ActivityLog.TimeStamp, ActivityLog.Message,SchFollowUpLog.FollowupDate AS LastFollowupDate, " +
						"CASE WHEN (date(ActivityLog.TimeStamp) < date(SchFollowUpLog.FollowupDate) AND SchFollowUpLog.FollowupDate IS NOT NULL) THEN 'EARLY' " +
						"ELSE CASE WHEN (date( ActivityLog.TimeStamp) > date(SchFollowUpLog.FollowupDate) AND SchFollowUpLog.FollowupDate IS NOT NULL) THEN 'LATE' " +
						"ELSE 'ON TIME' END END AS Remark,'SchFollowUpLog' as ActivityType " +
						"FROM ActivityLog INNER JOIN SchFollowUpLog ON ActivityLog.ParentId = SchFollowUpLog.FollowupId " +
						"AND ActivityLog.ClientId = SchFollowUpLog.ClientId"
		);


		// The values are quoted, but integer affinity stores them as integers. Stages 0 to 3 get
		// intervals 0, 60, 120 and 360 and max counts 2, 5, 10 and 15.
		db.execSQL("insert into SyncSettings values('0','0','2')");
		db.execSQL("insert into SyncSettings values('1','60','5')");
		db.execSQL("insert into SyncSettings values('2','120','10')");
		db.execSQL("insert into SyncSettings values('3','360','15')");
		
		
		// The catalogue tables that follow use IsDeleted flags and only isSynced, with no retry
		// columns.
		db.execSQL("create table TblProductCategory (" +
				"Id text," +
				"CategoryCode text," +
				"Name text," +
				"Description text," +
				"ImagePath text," +
				"IsDeleted text"+
				",isSynced text);"
		);
		
		// Products point to TblProductCategory through CategoryId. No join is declared here.
		db.execSQL("create table TblProducts (" +
				"Id text," +
				"ProductCode text," +
				"CategoryId text," +
				"Name text,"+
				"ShortDesc text," +
				"FullDesc text," +
				"ImagePath text," +
				"UOM text," +
				"NetWt text," +
				"GrossWt text," +
				"Mrp text,"+
				"IsDeleted text"+
				",isSynced text);"
		);
		
		db.execSQL("create table TblProcessingUnit (" +
				"Id text," +
				"PUnitCode text," +
				"PUnitName text," +
				"Address text," +
				"IsDeleted text"+ 
				",isSynced text);"
		);
		
		// Price-list header with a validity window. TblPriceListDetail rows point to it through
		// PriceListHeaderId.
		db.execSQL("create table TblPriceListHeader (" +
				"Id text," +
				"PriceListType text," +
				"ValidFrom text," +
				"ValidTill text,"+
				"IsActive text"+
				",isSynced text);"
		);
		
		db.execSQL("create table TblPriceListDetail (" +
				"Id text," +
				"PriceListHeaderId text," +
				"ProductId text,"+
				"Mrp text,"+
				"SalePrice text,"+
				"IsDeleted text"+
				",isSynced text);"
		);
		
		
		// Amounts, dates and status are all stored as text. Detail rows in TblOrderDetails point
		// back to this table through OrderId.
		db.execSQL("create table TblOrderHeader (" +
				"Id text," +
				"OrderNo text," +
				"ClientId text,"+
				"ClientName text,"+
				"EmpId text,"+
				"PUnitId text,"+
				"OrderDate text,"+
				"OrderAmount text,"+
				"OrderStatus text,"+
				"OrderStatusDate text,"+
				"StatusRemark text,"+
				"OrderRemark text,"+
				"IsDeleted text,"+
				"CreatedDate text,"+
				"CreatedBy text,"+
				"ModifyDate text,"+
				"ModifyBy text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		
		// Line items copy the product name, UOM, weights and prices at order time, and store
		// SubTotal as text alongside Qty.
		db.execSQL("create table TblOrderDetails (" +
				"Id text," +
				"OrderId text," +
				"ProductId text,"+
				"ProductName text,"+
				"UOM text,"+
				"NetWt text,"+
				"GrossWt text,"+
				"Mrp text,"+
				"SalePrice text,"+
				"Qty text,"+
				"SubTotal text,"+
				"IsDeleted text,"+
				"CreatedDate text,"+
				"CreatedBy text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		// The client column is spelled Clientid. ViewClientPUMapping joins on that exact spelling.
		db.execSQL("create table TblClientPUnitMapping (" +
				"Id text," +
				"PUnitId text," +
				"Clientid text,"+
				"IsDeleted text,"+
				"Remarks text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
//TblClientPUnitMapping
		db.execSQL("Create view ViewClientPUMapping as " +
				"SELECT TblClientPUnitMapping.Id,TblClientPUnitMapping.PUnitId,TblProcessingUnit.PUnitCode,TblProcessingUnit.PUnitName," +
				"TblClientPUnitMapping.Clientid,ClientMaster.ClientName "+
				"FROM TblClientPUnitMapping INNER JOIN TblProcessingUnit ON TblProcessingUnit.Id = TblClientPUnitMapping.PUnitId "+
				"INNER JOIN ClientMaster ON ClientMaster.ClientId = TblClientPUnitMapping.Clientid"
		);
		
		// Media rows refer to their owner through RefWith and RefId. RemoteName defaults to an
		// empty string.
		db.execSQL("create table TblMediaFiles (" +
				"Id integer PRIMARY KEY  AUTOINCREMENT," +
				"Name text," +
				"Value text," +
				"Type text,"+
				"RefWith text,"+
				"RefId text," +
				"RemoteName text default ''"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		// The process and form tables from here on keep UpdateFlag with no default, unlike
		// ClientMaster and FollowUpLog.
		db.execSQL("create table TblProcess_FormActivity (" +
				"FormActivityId text," +
				"ProcessId text," +
				"FormMasterId text,"+
				"ParentFormActivityId text,"+
				"IsActive text,"+
				"IsVerify text,"+
				"Status text,"+
				"StageId text,"+
				"VerifyDate text,"+
				"SignatureImg text,"+
				"Remark text,"+
				"Lat text,"+
				"Long text,"+
				"CreatedDate text,"+
				"LastModifyDate text,"+
				"UpdateFlag text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		// Each step's content is held as JSON text in StepJson, keyed by StepId and
		// FormActivityId.
		db.execSQL("create table TblProcess_FormActivitySteps (" +
				"Id text," +
				"StepId text," +
				"FormActivityId text,"+
				"StepJson text,"+
				"IsActive text,"+
				"CreatedDate text,"+
				"LastModifyDate text,"+
				"UpdateFlag text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		
		
		// SeqNo is the only integer business column among the form tables.
		db.execSQL("create table TblProcess_FormMaster (" +
				"FormMasterId text," +
				"ProcessMasterId text," +
				"FormName text,"+
				"FormDesc text,"+
				"FormType text,"+
				"IsVerificationReq text,"+
				"IsRequired text,"+
				"IsMultipleAllow text,"+
				"IsActive text,"+
				"ActivatorId text,"+
				"ParentId text,"+
				"SeqNo integer"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		db.execSQL("create table TblProcess_FormMasterSteps (" +
				"Id text," +
				"StepId text," +
				"FormMasterId text,"+
				"StepJson text,"+
				"IsActive text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		// Stores a ValueMapJson per form and initialising form pair within a process.
		db.execSQL("create table TblProcess_InitValueMapping (" +
				"InitMappingId text," +
				"ProcessMasterId text," +
				"FormMasterId text,"+
				"InitFormMasterId text,"+
				"ValueMapJson text,"+
				"IsActive text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		
		db.execSQL("create table TblProcess_ProcessMaster (" +
				"ProcessMasterId text," +
				"Name text," +
				"Desc text,"+
				"Type text,"+
				"HasVerifyForm text,"+
				"VerifyFormId text,"+
				"CanMultiple text,"+
				"IsActive text,"+
				"Remarks text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		db.execSQL("create table TblProcess_ProcessActivity (" +
				"ProcessId text," +
				"ProcessMasterId text," +
				"ClientId text,"+
				"EmpId text,"+
				"Status text,"+
				"ActStage text,"+
				"StageId text,"+
				"IsActive text,"+
				"Remarks text,"+
				"TrgType text,"+
				"CreatedDate text,"+
				"LastModifyDate text,"+
				"UpdateFlag text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
                ");"
		);
		
		// Local log table with an autoincrement Id and no sync columns.
		db.execSQL("create table TblLog (" +
				"Id integer PRIMARY KEY  AUTOINCREMENT," +
				"TimeStamp text," +
				"Tag text," +
				"Message text,"+
				"Type text" +
                ");"
		);

		// Stage lookup that ViewProcessActivity and ViewFormActivity join through StageId. It has
		// only isSynced.
		db.execSQL("create table TblProcess_ProcessStage (" +
				"Id text," +
				"ProcessMasterId text," +
				"Status text,"+
				"Stage text,"+
				"IsActive text"+
				",isSynced text" +
                ");"
		);
		
		// Inner joins on master and stage, so a process activity whose StageId matches no stage
		// row is not listed.
		db.execSQL("Create view ViewProcessActivity as "+
				"SELECT TblProcess_ProcessActivity.ProcessId,TblProcess_ProcessMaster.Name,"+
				"TblProcess_ProcessMaster.Desc,TblProcess_ProcessActivity.CreatedDate,"+
				"TblProcess_ProcessActivity.LastModifyDate,TblProcess_ProcessStage.Status,"+
				"TblProcess_ProcessStage.Stage,TblProcess_ProcessActivity.ClientId "+
				"FROM TblProcess_ProcessActivity INNER JOIN TblProcess_ProcessMaster ON "+
				"TblProcess_ProcessActivity.ProcessMasterId = TblProcess_ProcessMaster.ProcessMasterId "+
				"Inner Join TblProcess_ProcessStage ON TblProcess_ProcessStage.Id=TblProcess_ProcessActivity.StageId"
		);
		
		// Three inner joins, from form activity to form, form to process, and form activity to
		// stage. A row missing any link drops out.
		db.execSQL("Create view ViewFormActivity as " +
				"SELECT  TblProcess_FormActivity.FormActivityId, TblProcess_FormActivity.ProcessId,TblProcess_ProcessMaster.Name, "+
				"TblProcess_FormActivity.FormMasterId,TblProcess_FormMaster.FormName, TblProcess_FormMaster.FormDesc,"+
				"TblProcess_FormMaster.FormType, TblProcess_FormActivity.IsVerify,TblProcess_ProcessStage.Status,"+
				"TblProcess_ProcessStage.Stage,TblProcess_FormActivity.VerifyDate,TblProcess_FormActivity.CreatedDate, "+
				"TblProcess_FormActivity.LastModifyDate, TblProcess_FormActivity.isSynced "+ 
				"FROM TblProcess_FormActivity INNER JOIN TblProcess_FormMaster ON TblProcess_FormActivity.FormMasterId = TblProcess_FormMaster.FormMasterId "+ 
				"INNER JOIN TblProcess_ProcessMaster ON TblProcess_FormMaster.ProcessMasterId = TblProcess_ProcessMaster.ProcessMasterId "+ 
				"Inner Join TblProcess_ProcessStage ON TblProcess_ProcessStage.Id=TblProcess_FormActivity.StageId"
		);
		
		db.execSQL("create table Tbl_PlanMapping (" +
				"PlanMapping_ID text," +
				"PlanMapping_PlanBaseID text," +
				"PlanMapping_Type text," +
				"PlanMapping_MapKey text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
				");"
		);
		
		// Must exist before ViewCurrSchFollowup, whose ClientId may match a region Id here.
		db.execSQL("create table Tbl_Region (" +
				"Id text," +
				"RegionName text," +
				"Title text," +
				"ParentId text,"+
				"JsonData text," +
				"Remarks text"+
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
				");"
		);
		
		db.execSQL("create table Tbl_ShedulePlan (" +
				"PlanID text," +
				"PlanBaseID text," +
				"PlanEmpID text," +
				"PlanName text,"+
				"PlanDescription text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
                ",RetryAt text default '0'" +
				");"
		);
		
		db.execSQL("DROP VIEW IF EXISTS ViewCurrSchFollowup");
		// ClientName falls back from the active client's name to the region's RegionName, then to
		// ''. A schedule whose ClientId matches only a Tbl_Region row shows that region's name,
		// with NULL client address and type.
		db.execSQL("Create view ViewCurrSchFollowup as "+
				"SELECT SchFollowUpLog.FollowupId, SchFollowUpLog.ClientId,coalesce(ViewClientMaster.ClientName,Tbl_Region.RegionName,'') ClientName,"+
				"ViewClientMaster.Address,ViewClientMaster.ClientTypeName,ViewClientMaster.IsRenew, SchFollowUpLog.Status, SchFollowUpLog.Title,SchFollowUpLog.FollowupTypeId,"+
				"FollowUpType.FollowupTypeName,SchFollowUpLog.FollowupDate, SchFollowUpLog.FollowupDesc,FollowUpType.Icon,SchFollowUpLog.IsActive,SchFollowUpLog.Type "+
				"FROM SchFollowUpLog INNER JOIN FollowUpType ON SchFollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId "+
				"LEFT OUTER JOIN  ViewClientMaster ON SchFollowUpLog.ClientId = ViewClientMaster.ClientId "+
				"LEFT OUTER JOIN  Tbl_Region ON SchFollowUpLog.ClientId = Tbl_Region.Id WHERE SchFollowUpLog.Status = 'Open'"
		);

		// Drops any existing copy first so the create cannot fail. The same guard covers
		// TblTaskType, the task transaction log, TblTaskStage and ViewTask.
		db.execSQL("DROP TABLE IF EXISTS TblTask");
		// Uses _Stage as the sync counter even though it has no text Stage column, so sync code
		// must name _Stage here too.
		db.execSQL("create table TblTask (" +

				"TaskId text," +
				"ClientId text," +
				"EmpId text," +
				"StageId text," +
				"Title text," +
				"TaskTypeId text," +
				"TaskDueDate text," +
				"Desc text," +
				"ClosingDate text," +
				"CheckoutActivityId text," +
				"TaskCycle text," +
				"IsActive text," +
				"Remarks text" +

				",CreatedDate text" +
				",LastModifyDate text" +
				",UpdateFlag text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",_Stage integer default 0" +
				",RetryAt text default '0'" +

				");"
		);

		db.execSQL("DROP TABLE IF EXISTS TblTaskType");
		db.execSQL("create table TblTaskType (" +

				"TaskTypeId text," +
				"TaskTypeName text," +
				"DefJson text," +
				"IsActive text" +

				",isSynced text" +
				",RetryCount integer default 0" +
				",Stage integer default 0" +
				",RetryAt text default '0'" +

				");"
		);

		db.execSQL("DROP TABLE IF EXISTS TblTask_ActivityTransaction_Log");
		// Also pairs a text Stage with an integer _Stage counter.
		db.execSQL("create table TblTask_ActivityTransaction_Log (" +

				"TaskTransaction_ID text," +
				"ActionType text," +
				"Action_Task_ID text," +
				"EmpId text," +
				"ClientId text," +
				"Transaction_ID text," +
				"Status text," +
				"Stage text," +
				"Remarks text" +

				",CreatedDate text" +
				",UpdateFlag text" +
				",isSynced text" +
				",RetryCount integer default 0" +
				",_Stage integer default 0" +
				",RetryAt text default '0'" +

				");"
		);

		db.execSQL("DROP TABLE IF EXISTS TblTaskStage");
		db.execSQL("create table TblTaskStage (" +

				"Id text," +
				"Status text," +
				"Stage text," +
				"IsActive text" +
				",isSynced text" +


				");"
		);

		db.execSQL("DROP VIEW IF EXISTS ViewTask");
		// The left join keeps tasks with no active client and shows '' as their ClientName. Stage
		// and type are inner joins, so a task without both does not appear.
		db.execSQL("Create view ViewTask as "+

				"SELECT TblTask.TaskId, TblTask.ClientId, " +
				" coalesce(ViewClientMaster.ClientName,'') as ClientName, " +
				"TblTask.EmpId, TblTask.StageId, TblTaskStage.Stage, " +
				"TblTaskStage.Status, TblTask.Title, TblTask.TaskTypeId, " +
				"TblTaskType.TaskTypeName, TblTaskType.DefJson, TblTask.TaskDueDate, " +
				"TblTask.Desc, TblTask.ClosingDate, " +
				"TblTask.CheckoutActivityId, TblTask.TaskCycle, " +
				"TblTask.IsActive, TblTask.Remarks " +
				" FROM TblTask LEFT OUTER JOIN ViewClientMaster ON TblTask.ClientId = ViewClientMaster.ClientId " +
				"INNER JOIN TblTaskStage ON TblTask.StageId = TblTaskStage.Id " +
				"INNER JOIN TblTaskType ON TblTask.TaskTypeId = TblTaskType.TaskTypeId"
		);
		
	}
	
	/**
	 * Exactly one branch runs per call. For example, a stored version of 49 or lower, or any value
	 * outside 50 to 56, skips every migration and loses all local rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion==50)
			UpgradeHelper.UpgradeV50(ctx, db);
		else if (oldVersion==51)
			UpgradeHelper.UpgradeV51(ctx, db);
		else if (oldVersion==52)
			UpgradeHelper.UpgradeV52(ctx, db);
		else if (oldVersion==53)
            UpgradeHelper.UpgradeV53(ctx, db);
        else if (oldVersion==54)
            UpgradeHelper.UpgradeV54(ctx, db);
        else if (oldVersion==55) {
			UpgradeHelper.UpgradeV55(ctx, db);
		} else if (oldVersion == 56) {
			UpgradeHelper.UpgradeV56(ctx, db);
		} else {
			// Warns before the destructive path so the reset shows up in the log.
			Log.w(TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// Must run before onCreate, because most tables and views there are created without a
			// preceding drop.
			clearDB(db);
			onCreate(db);
		}
	}
	
	/**
	 * Every object onCreate creates without dropping it first has to be dropped here, or the
	 * rebuild that follows fails on an existing name. DROP ... IF EXISTS keeps the call from
	 * failing when an object was never created.
	 */
	private void clearDB(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS ActivityLog");
		db.execSQL("DROP TABLE IF EXISTS ClientMaster");
		db.execSQL("DROP TABLE IF EXISTS ClientRevision");
		db.execSQL("DROP TABLE IF EXISTS ClientType");
		db.execSQL("DROP TABLE IF EXISTS DeviceActivity");
		db.execSQL("DROP TABLE IF EXISTS FollowUpLog");
		db.execSQL("DROP TABLE IF EXISTS FollowUpType");
		db.execSQL("DROP TABLE IF EXISTS Leaves");
		db.execSQL("DROP TABLE IF EXISTS LocationHistory");
		db.execSQL("DROP TABLE IF EXISTS SchFollowUpLog");
		db.execSQL("DROP TABLE IF EXISTS SettingsNew");
		db.execSQL("DROP TABLE IF EXISTS SyncSettings");
		db.execSQL("DROP TABLE IF EXISTS TblClientPUnitMapping");
		db.execSQL("DROP TABLE IF EXISTS TblLog");
		db.execSQL("DROP TABLE IF EXISTS TblMediaFiles");
		db.execSQL("DROP TABLE IF EXISTS TblOrderDetails");
		db.execSQL("DROP TABLE IF EXISTS TblOrderHeader");
		db.execSQL("DROP TABLE IF EXISTS TblPriceListDetail");
		db.execSQL("DROP TABLE IF EXISTS TblPriceListHeader");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_FormActivity");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_FormActivitySteps");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_FormMaster");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_FormMasterSteps");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_InitValueMapping");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_ProcessActivity");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_ProcessMaster");
		db.execSQL("DROP TABLE IF EXISTS TblProcessingUnit");
		db.execSQL("DROP TABLE IF EXISTS TblProductCategory");
		db.execSQL("DROP TABLE IF EXISTS TblProducts");
		db.execSQL("DROP TABLE IF EXISTS UserActivity");
		db.execSQL("DROP TABLE IF EXISTS Settings");
		
		db.execSQL("DROP VIEW IF EXISTS ViewActivityLog_Flp");
		db.execSQL("DROP VIEW IF EXISTS ViewActivityLog_SchFlp");
		db.execSQL("DROP VIEW IF EXISTS ViewClientMaster");
		db.execSQL("DROP VIEW IF EXISTS ViewClientPUMapping");
		db.execSQL("DROP VIEW IF EXISTS ViewCurrFollowup");
		db.execSQL("DROP VIEW IF EXISTS ViewCurrSchFollowup");
		db.execSQL("DROP VIEW IF EXISTS ViewFormActivity");
		db.execSQL("DROP VIEW IF EXISTS ViewPrevFollowup");
		db.execSQL("DROP VIEW IF EXISTS ViewProcessActivity");
		db.execSQL("DROP TABLE IF EXISTS tblAutoSyncSetting");
		db.execSQL("DROP TABLE IF EXISTS TblProcess_ProcessStage");
		db.execSQL("DROP TABLE IF EXISTS Tbl_PlanMapping");
		db.execSQL("DROP TABLE IF EXISTS Tbl_Region");
		db.execSQL("DROP TABLE IF EXISTS Tbl_ShedulePlan");

		db.execSQL("DROP TABLE IF EXISTS TblTask");
		db.execSQL("DROP TABLE IF EXISTS TblTaskType");
		db.execSQL("DROP TABLE IF EXISTS TblTask_ActivityTransaction_Log");
		db.execSQL("DROP VIEW IF EXISTS ViewTask");
		
		// Runs only on the wipe path, not after any versioned UpgradeHelper migration.
		Session.logoutUser();
	}
}
