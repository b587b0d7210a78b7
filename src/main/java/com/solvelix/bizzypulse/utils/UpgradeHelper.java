/*
 * Applies a sequence of schema upgrades to the app's SQLite database. Each step is one static
 * method that runs raw SQL through execSQL on the database it is given. UpgradeV50 through
 * UpgradeV53 each end by calling the next step, so calling any of them applies that step and every
 * later one up to UpgradeV54, which ends the chain. UpgradeV55 and UpgradeV56 run alone and must
 * be called separately. Later steps alter, copy or join tables and views that earlier steps
 * create, and tblAutoSyncSetting is filled by several steps and then rebuilt with a wider layout.
 * A failing statement throws an SQLException, which stops the remaining statements and any chained
 * steps.
 */
package com.solvelix.bizzypulse.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only static methods and no state; every method reads and writes only the database passed
 * in.
 */
public class UpgradeHelper {

    /**
     * Rebuilds the scheduled follow-up table, the client view, the revision queue and the
     * sync-settings table, seeds the sync settings, then chains into UpgradeV51. Dropping
     * SchFollowUpLog, ClientRevision and tblAutoSyncSetting discards any rows they held.
     */
    public static void UpgradeV50(Context ctx,SQLiteDatabase db) {

        // IF EXISTS keeps the drop from failing when the table is absent, so this step also works
        // on a database that never had it.
        db.execSQL("DROP TABLE IF EXISTS SchFollowUpLog");
        // This 18-column layout is the one UpgradeV53 extends by three columns and UpgradeV54
        // copies by position, so a change here has to be matched in both of those steps.
        db.execSQL("create table SchFollowUpLog (FollowupId text," +
                "ClientId text default '0',Status text,Title text," +
                "FollowupTypeId text default '0'," + "FollowupDate text," +
                "FollowupDesc text,Stage text,ClosingDate text," +
                "CheckoutActivityId text default '0'," +
                "CreatedDate text,CreatedBy text,ModifyDate text," +
                "ModifyBy text,Remarks text,IsActive text,isSynced text default '0'," +
                "UpdateFlag text default 'Save');");

        // The view is dropped before it is recreated because CREATE VIEW fails when a view with
        // that name already exists.
        db.execSQL("DROP VIEW IF EXISTS ViewClientMaster");
        // Lists only clients whose Status is '1' and whose ClientTypeId matches a ClientType row;
        // the inner join drops clients with no matching type. Views built on this one, such as
        // ViewCurrFollowup, inherit both filters.
        db.execSQL("Create view ViewClientMaster as SELECT ClientMaster.ClientId," +
                "ClientMaster.ClientName,ClientMaster.ClientTypeId,ClientType.ClientTypeName," +
                "ClientMaster.Address,ClientMaster.State,ClientMaster.City,ClientMaster.Pincode," +
                "ClientMaster.Validupto,ClientMaster.Lat,ClientMaster.Long," +
                "ClientMaster.ContactPerson,ClientMaster.ContactNo,ClientMaster.EmailId," +
                "ClientMaster.Status,ClientMaster.IsRenew FROM  ClientMaster " +
                "INNER JOIN ClientType ON ClientMaster.ClientTypeId = ClientType.ClientTypeId where Status='1'");

        db.execSQL("DROP TABLE IF EXISTS ClientRevision");
        // Each row is one queued change for a client. RetryCount, Stage and RetryAt start at 0, 0
        // and '0', the same retry trio that later steps add to many other tables.
        db.execSQL("create table ClientRevision (Id integer PRIMARY KEY  AUTOINCREMENT,ClientId text," +
                "RevisionType text," +
                "OldValue text," +
                "NewValue text," +
                "Timestamp text,isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");


        // Dropped and recreated, so any sync rows from before this step are replaced by the six
        // inserted below.
        db.execSQL("DROP TABLE IF EXISTS tblAutoSyncSetting");
        // Nine columns. The inserts below give no column list, so each must supply exactly nine
        // values in this order. OnCollisionPreferred and ActionIfExists have integer affinity, but
        // the inserts store words such as 'Server' and 'Replace', which SQLite keeps as text
        // because they are not numeric.
        db.execSQL("create table tblAutoSyncSetting (TableName text," +
                "PrimaryKey text," +
                "TimeStamp text," +
                "Mode text," +
                "Source text," +
                "Destination text," +
                "IsActive text," +
                "OnCollisionPreferred integer default 0," +
                "ActionIfExists integer default 0);");


        // Values are positional. For ClientType: TableName='ClientType',
        // PrimaryKey='ClientTypeId', TimeStamp empty, Mode='OneWay', Source='Server',
        // Destination='Client', IsActive='1', OnCollisionPreferred='Server',
        // ActionIfExists='Replace'. The three master tables get this one-way, server-to-client
        // shape; the three log tables below are two-way with 'Merge'.
        db.execSQL("insert into tblAutoSyncSetting values('ClientType','ClientTypeId','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('ClientMaster','ClientId','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('FollowUpType','FollowupTypeId','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('FollowUpLog','FollowupId','','TwoWay','Both','Both','1','Server','Merge')");
        db.execSQL("insert into tblAutoSyncSetting values('ActivityLog','ActivityId','','TwoWay','Both','Both','1','Server','Merge')");
        db.execSQL("insert into tblAutoSyncSetting values('SchFollowUpLog','FollowupId','','TwoWay','Both','Both','1','Server','Merge')");


        // Called after the six inserts, so those rows exist when it runs; UpgradeV52 repeats the
        // call after adding its own rows.
        SqlDao.UpdateSyncTable(db,null,null);

        db.execSQL("DROP VIEW IF EXISTS ViewCurrFollowup");
        // Open follow-ups only. The Status test sits in the inner join's ON clause, which for an
        // inner join filters the same as WHERE. A follow-up also needs a matching FollowUpType and
        // an active client in ViewClientMaster, or it is left out.
        db.execSQL("Create view ViewCurrFollowup as SELECT FollowUpLog.FollowupId, FollowUpLog.ClientId,ViewClientMaster.ClientName,ViewClientMaster.Address,ViewClientMaster.ClientTypeName,ViewClientMaster.IsRenew, FollowUpLog.Status, FollowUpLog.Title,FollowUpLog.FollowupTypeId,FollowUpType.FollowupTypeName,FollowUpLog.FollowupDate, FollowUpLog.FollowupDesc,FollowUpType.Icon, FollowUpLog.ParentFollowupId FROM FollowUpLog INNER JOIN FollowUpType ON FollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId INNER JOIN  ViewClientMaster ON FollowUpLog.ClientId = ViewClientMaster.ClientId AND FollowUpLog.Status = 'Open'");

        db.execSQL("DROP VIEW IF EXISTS ViewCurrSchFollowup");
        // Same shape as ViewCurrFollowup but over the scheduled table, returning IsActive in place
        // of ParentFollowupId.
        db.execSQL("Create view ViewCurrSchFollowup as SELECT SchFollowUpLog.FollowupId, SchFollowUpLog.ClientId,ViewClientMaster.ClientName,ViewClientMaster.Address,ViewClientMaster.ClientTypeName,ViewClientMaster.IsRenew, SchFollowUpLog.Status, SchFollowUpLog.Title,SchFollowUpLog.FollowupTypeId,FollowUpType.FollowupTypeName,SchFollowUpLog.FollowupDate, SchFollowUpLog.FollowupDesc,FollowUpType.Icon,SchFollowUpLog.IsActive FROM SchFollowUpLog INNER JOIN FollowUpType ON SchFollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId INNER JOIN  ViewClientMaster ON SchFollowUpLog.ClientId = ViewClientMaster.ClientId AND SchFollowUpLog.Status = 'Open'");

        // Created with no DROP first, so this step expects the view not to exist yet. Remark
        // compares calendar days only, through date(). An activity a day before the parent
        // follow-up's date gives 'EARLY' and a day after gives 'LATE'. The same day at any hour
        // gives 'ON TIME', as does a NULL parent date when the left join finds no closed parent.
        db.execSQL("Create view ViewActivityLog_Flp as SELECT  ActivityLog.ActivityId,ActivityLog.ClientId,ActivityLog.TimeStamp, ActivityLog.Message,ViewPrevFollowup.FollowupDate AS LastFollowupDate, CASE WHEN (date(ActivityLog.TimeStamp) < date(ViewPrevFollowup.FollowupDate) AND ViewPrevFollowup.FollowupDate IS NOT NULL) THEN 'EARLY' ELSE CASE WHEN (date( ActivityLog.TimeStamp) > date(ViewPrevFollowup.FollowupDate) AND ViewPrevFollowup.FollowupDate IS NOT NULL) THEN 'LATE' ELSE 'ON TIME' END END AS Remark,'FollowUpLog' as ActivityType FROM ActivityLog INNER JOIN FollowUpLog ON ActivityLog.FollowupId = FollowUpLog.FollowupId AND ActivityLog.ClientId = FollowUpLog.ClientId LEFT OUTER JOIN ViewPrevFollowup ON FollowUpLog.ParentFollowupId = ViewPrevFollowup.FollowupId");

        // Joins activities to scheduled follow-ups through ActivityLog.ParentId rather than
        // FollowupId, and compares against the scheduled follow-up's own date using the same
        // EARLY, LATE and ON TIME rule. It is also created without a prior DROP.
        db.execSQL("Create view ViewActivityLog_SchFlp as SELECT  ActivityLog.ActivityId,ActivityLog.ClientId,ActivityLog.TimeStamp, ActivityLog.Message,SchFollowUpLog.FollowupDate AS LastFollowupDate, CASE WHEN (date(ActivityLog.TimeStamp) < date(SchFollowUpLog.FollowupDate) AND SchFollowUpLog.FollowupDate IS NOT NULL) THEN 'EARLY' ELSE CASE WHEN (date( ActivityLog.TimeStamp) > date(SchFollowUpLog.FollowupDate) AND SchFollowUpLog.FollowupDate IS NOT NULL) THEN 'LATE' ELSE 'ON TIME' END END AS Remark,'SchFollowUpLog' as ActivityType FROM ActivityLog INNER JOIN SchFollowUpLog ON ActivityLog.ParentId = SchFollowUpLog.FollowupId AND ActivityLog.ClientId = SchFollowUpLog.ClientId");




        // Because of this chaining, one call carries a database from this step through every step
        // up to UpgradeV54.
        UpgradeV51(ctx, db);
    }

    /**
     * Adds a server-fed settings table, a leave queue and a location flag on activities, then
     * chains into UpgradeV52. Its CREATE TABLE statements have no IF NOT EXISTS guard, so running
     * it on a database that already has SettingsNew or Leaves throws.
     */
    public static void UpgradeV51(Context ctx, SQLiteDatabase db) {

        db.execSQL("create table SettingsNew (SettingName text,SettingType text,SettingValue text);");

        // Nine values, matching the nine-column tblAutoSyncSetting that UpgradeV50 creates; this
        // step therefore has to run before UpgradeV54 widens that table to twelve columns.
        db.execSQL("insert into tblAutoSyncSetting values('SettingsNew','SettingName','','OneWay','Server','Client','1','Server','Replace')");

        db.execSQL("create table Leaves (EmpId text,TimeStamp text,LeaveType text" +
                ",isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        // SQLite's ADD COLUMN makes existing rows read the default, so every stored activity sees
        // LocationFlag as 0 without an UPDATE.
        db.execSQL("ALTER TABLE ActivityLog ADD COLUMN LocationFlag text DEFAULT 0");

        UpgradeV52(ctx, db);
    }

    /**
     * Creates the product catalogue, price list, order and client-to-processing-unit tables,
     * registers them for sync, builds a mapping view, then chains into UpgradeV53.
     */
    public static void UpgradeV52(Context ctx, SQLiteDatabase db) {

        // Of the tables created here, only TblOrderHeader, TblOrderDetails and
        // TblClientPUnitMapping get the RetryCount, Stage and RetryAt trio; the other four carry
        // only isSynced.
        db.execSQL("create table TblProductCategory (Id text,CategoryCode text," +
                 "Name text,Description text,ImagePath text,IsDeleted text,isSynced text);");

        db.execSQL("create table TblProducts (Id text,ProductCode text," +
                "CategoryId text,Name text,ShortDesc text,FullDesc text,ImagePath text," +
                "UOM text,NetWt text,GrossWt text,Mrp text,IsDeleted text,isSynced text);");


        db.execSQL("create table TblProcessingUnit (Id text,PUnitCode text," +
                "PUnitName text,Address text,IsDeleted text,isSynced text);");

        db.execSQL("create table TblPriceListHeader (Id text,PriceListType text," +
                "ValidFrom text,ValidTill text,IsActive text,isSynced text);");

        db.execSQL("create table TblPriceListDetail (Id text,PriceListHeaderId text," +
                "ProductId text,Mrp text,SalePrice text,IsDeleted text,isSynced text);");

        db.execSQL("create table TblOrderHeader (Id text,OrderNo text,ClientId text,ClientName text," +
                "EmpId text,PUnitId text,OrderDate text,OrderAmount text,OrderStatus text,OrderStatusDate text," +
                "StatusRemark text,OrderRemark text,IsDeleted text,CreatedDate text,CreatedBy text,ModifyDate text," +
                "ModifyBy text,isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        db.execSQL("create table TblOrderDetails (Id text,OrderId text,ProductId text," +
                "ProductName text,UOM text,NetWt text,GrossWt text,Mrp text,SalePrice text," +
                "Qty text,SubTotal text,IsDeleted text,CreatedDate text,CreatedBy text,isSynced text," +
                "RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        db.execSQL("create table TblClientPUnitMapping (Id text,PUnitId text," +
                "Clientid text,IsDeleted text,Remarks text,isSynced text," +
                "RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        // Seven rows, one for each new table except TblOrderDetails, which gets no sync row.
        // TblOrderHeader alone is two-way, and it uses 'Replace' rather than the 'Merge' used by
        // the log tables.
        db.execSQL("insert into tblAutoSyncSetting values('TblOrderHeader','Id','','TwoWay','Both','Both','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('TblPriceListHeader','Id','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('TblPriceListDetail','Id','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('TblProcessingUnit','Id','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('TblProductCategory','Id','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('TblProducts','Id','','OneWay','Server','Client','1','Server','Replace')");
        db.execSQL("insert into tblAutoSyncSetting values('TblClientPUnitMapping','Id','','OneWay','Server','Client','1','Server','Replace')");

        // Called again so that it runs with the seven new rows present.
        SqlDao.UpdateSyncTable(db,null,null);

        // The inner joins keep only mappings whose PUnitId matches an existing processing unit and
        // whose Clientid matches an existing ClientMaster row. Unlike ViewClientMaster, no Status
        // filter applies, so inactive clients still appear.
        db.execSQL("Create view ViewClientPUMapping as SELECT TblClientPUnitMapping.Id," +
                "TblClientPUnitMapping.PUnitId,TblProcessingUnit.PUnitCode," +
                "TblProcessingUnit.PUnitName,TblClientPUnitMapping.Clientid," +
                "ClientMaster.ClientName FROM TblClientPUnitMapping INNER JOIN TblProcessingUnit " +
                "ON TblProcessingUnit.Id = TblClientPUnitMapping.PUnitId INNER JOIN ClientMaster " +
                "ON ClientMaster.ClientId = TblClientPUnitMapping.Clientid");

        UpgradeV53(ctx, db);
    }


    /**
     * Adds the retry columns to both follow-up tables and an address to location history, then
     * chains into UpgradeV54, whose positional table copies depend on these columns being present.
     */
    public static void UpgradeV53(Context ctx, SQLiteDatabase db) {

        db.execSQL("ALTER TABLE FollowUpLog ADD COLUMN RetryCount integer default 0");
        // Named _Stage because both follow-up tables already have a text column called Stage, and
        // ADD COLUMN with a duplicate name would throw.
        db.execSQL("ALTER TABLE FollowUpLog ADD COLUMN _Stage integer default 0");
        db.execSQL("ALTER TABLE FollowUpLog ADD COLUMN RetryAt text default '0'");
        db.execSQL("ALTER TABLE SchFollowUpLog ADD COLUMN RetryCount integer default 0");
        db.execSQL("ALTER TABLE SchFollowUpLog ADD COLUMN _Stage integer default 0");
        db.execSQL("ALTER TABLE SchFollowUpLog ADD COLUMN RetryAt text default '0'");
        // Existing location rows read Address as the empty string.
        db.execSQL("ALTER TABLE LocationHistory ADD COLUMN Address text default ''");
        UpgradeV54(ctx,db);
    }


    /**
     * Rebuilds both follow-up tables, adds media, process-form and log tables, replaces
     * tblAutoSyncSetting with a twelve-column layout and recreates the views. It ends the chain
     * started by the earlier steps and does not call UpgradeV55.
     */
    public static void UpgradeV54(Context ctx, SQLiteDatabase db)
    {
        // Both drops use IF EXISTS, so they succeed whether or not these tables were ever created.
        db.execSQL("DROP TABLE IF EXISTS FormTemplate");
        db.execSQL("DROP TABLE IF EXISTS AutoSyncSetting");

        //FollowUpLog
        db.execSQL("ALTER TABLE FollowUpLog RENAME TO FollowUpLogold");
        // The old table was renamed just above so its rows can be copied into this new layout and
        // then dropped. Its 23 columns must match the old table's column count and order, because
        // the copy below uses SELECT * by position.
        db.execSQL("create table FollowUpLog (FollowupId text,ClientId text default '0',Status text," +
                "Title text,FollowupTypeId text default '0',FollowupDate text," +
                "ParentFollowupId text default '0',FollowupDesc text,Stage text,Reason text," +
                "ClosingDate text,NextFollowupId text default '0'," +
                "CheckoutActivityId text default '0'," +
                "CreatedDate text,CreatedBy text,ModifyDate text," +
                "ModifyBy text,Remarks text,isSynced text default '0'," +
                "UpdateFlag text default 'Save',RetryCount integer default 0,_Stage integer default 0," +
                "RetryAt text default '0');");


        // INSERT ... SELECT * maps columns by position, not by name. If the old FollowUpLog had a
        // different column count, the insert throws; if the order differed, values would land in
        // the wrong columns.
        db.execSQL("INSERT INTO FollowUpLog SELECT * FROM FollowUpLogold");
        db.execSQL("DROP TABLE FollowUpLogold");


        //SchFollowUpLog
        db.execSQL("ALTER TABLE SchFollowUpLog RENAME TO SchFollowUpLogold");
        // 21 columns: the 18 from UpgradeV50 followed by RetryCount, _Stage and RetryAt from
        // UpgradeV53, in the same order. That is what lets the positional copy below line up one
        // to one.
        db.execSQL("create table SchFollowUpLog (FollowupId text,ClientId text default '0',Status text,Title text," +
                "FollowupTypeId text default '0'," + "FollowupDate text," +
                "FollowupDesc text,Stage text,ClosingDate text," +
                "CheckoutActivityId text default '0'," +
                "CreatedDate text,CreatedBy text,ModifyDate text," +
                "ModifyBy text,Remarks text,IsActive text,isSynced text default '0'," +
                "UpdateFlag text default 'Save',RetryCount integer default 0,_Stage integer default 0," +
                "RetryAt text default '0'" +
                ");");

        // Copies every scheduled follow-up across before the renamed table is dropped; dropping it
        // first would lose the rows.
        db.execSQL("INSERT INTO SchFollowUpLog SELECT * FROM SchFollowUpLogold");
        db.execSQL("DROP TABLE SchFollowUpLogold");


        //TblMediaFiles
        db.execSQL("create table TblMediaFiles (Id integer PRIMARY KEY  AUTOINCREMENT," +
                "Name text," +
                "Value text," +
                "Type text," +
                "RefWith text," +
                "RefId text," +
                "RemoteName text default ''," +
                "isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");


        //TblProcess_FormActivity
        db.execSQL("create table TblProcess_FormActivity (FormActivityId text," +
                "ProcessId text,FormMasterId text,ParentFormActivityId text,IsActive text,IsVerify text," +
                "Status text,VerifyDate text,SignatureImg text,Remark text,CreatedDate text,LastModifyDate text,UpdateFlag text," +
                "isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        //TblProcess_FormActivitySteps
        db.execSQL("create table TblProcess_FormActivitySteps (Id text,StepId text,FormActivityId text," +
                "StepJson text,IsActive text,LastModifyDate text,UpdateFlag text," +
                "isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        //TblProcess_FormMaster
        db.execSQL("create table TblProcess_FormMaster (FormMasterId text," +
                "ProcessMasterId text,FormName text,FormDesc text,FormType text," +
                "IsVerificationReq text,IsRequired text,IsMultipleAllow text,IsActive text," +
                "ActivatorId text,ParentId text,SeqNo integer,LastModifyDate text," +
                "isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        //TblProcess_FormMasterSteps
        db.execSQL("create table TblProcess_FormMasterSteps (Id text," +
                "StepId text,FormMasterId text,StepJson text,IsActive text," +
                "LastModifyDate text,isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        //TblProcess_InitValueMapping
        db.execSQL("create table TblProcess_InitValueMapping (InitMappingId text," +
                "ProcessMasterId text,FormMasterId text,InitFormMasterId text,ValueMapJson text," +
                "IsActive text,LastModifyDate text," +
                "isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        //TblProcess_ProcessMaster
        db.execSQL("create table TblProcess_ProcessMaster (ProcessMasterId text," +
                "Name text,Desc text,Type text,HasVerifyForm text,VerifyFormId text," +
                "CanMultiple text,IsActive text,Remarks text,LastModifyDate text," +
                "isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");

        //TblProcess_ProcessActivity
        db.execSQL("create table TblProcess_ProcessActivity (ProcessId text," +
                "ProcessMasterId text,ClientId text,EmpId text,Status text,ActStage text,IsActive text," +
                "Remarks text,CreatedDate text,LastModifyDate text,UpdateFlag text," +
                "isSynced text,RetryCount integer default 0,Stage integer default 0," +
                "RetryAt text default '0');");


        //tblAutoSyncSetting
        db.execSQL("DROP TABLE IF EXISTS tblAutoSyncSetting");
        // Replaces the nine-column table built by UpgradeV50. The rows inserted by UpgradeV50,
        // UpgradeV51 and UpgradeV52 are discarded and re-entered below, each with an Id, an empty
        // ChangeScope and isSynced '1'. OnCollisionPreferred and ActionIfExists are now text
        // columns.
        db.execSQL("create table tblAutoSyncSetting (Id text,TableName text," +
                "PrimaryKey text,TimeStamp text,Mode text,Source text," +
                "Destination text,IsActive text,OnCollisionPreferred text," +
                "ActionIfExists text,ChangeScope text,isSynced text);");

        //Data insert into tblAutoSyncSetting
        db.execSQL("insert into tblAutoSyncSetting values('1','ClientType','ClientTypeId','','OneWay','Server','Client','1','Server','Replace','','1')");
        // Each row has twelve positional values: Id, TableName, PrimaryKey, TimeStamp, Mode,
        // Source, Destination, IsActive, OnCollisionPreferred, ActionIfExists, ChangeScope,
        // isSynced. Rows 1 to 14 repeat the earlier settings in their original order, so any table
        // left out of this list loses its sync row.
        db.execSQL("insert into tblAutoSyncSetting values('2','ClientMaster','ClientId','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('3','FollowUpType','FollowupTypeId','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('4','FollowUpLog','FollowupId','','TwoWay','Both','Both','1','Server','Merge','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('5','ActivityLog','ActivityId','','TwoWay','Both','Both','1','Server','Merge','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('6','SchFollowUpLog','FollowupId','','TwoWay','Both','Both','1','Server','Merge','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('7','SettingsNew','SettingName','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('8','TblOrderHeader','Id','','TwoWay','Both','Both','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('9','TblPriceListHeader','Id','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('10','TblPriceListDetail','Id','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('11','TblProcessingUnit','Id','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('12','TblProductCategory','Id','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('13','TblProducts','Id','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('14','TblClientPUnitMapping','Id','','OneWay','Server','Client','1','Server','Replace','','1')");
        // Rows 15, 19 and 20 are two-way but set OnCollisionPreferred to 'Client' with 'Replace',
        // unlike the log tables, which use 'Server' and 'Merge'. TblProcess_FormActivitySteps gets
        // no row.
        db.execSQL("insert into tblAutoSyncSetting values('15','TblProcess_FormActivity','FormActivityId','','TwoWay','Both','Both','1','Client','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('16','TblProcess_FormMaster','FormMasterId','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('17','TblProcess_FormMasterSteps','Id','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('18','TblProcess_InitValueMapping','InitMappingId','','OneWay','Server','Client','1','Server','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('19','TblProcess_ProcessActivity','ProcessId','','TwoWay','Both','Both','1','Client','Replace','','1')");
        db.execSQL("insert into tblAutoSyncSetting values('20','TblProcess_ProcessMaster','ProcessMasterId','','TwoWay','Both','Both','1','Client','Replace','','1')");


        //Views
        db.execSQL("DROP VIEW IF EXISTS ViewCurrFollowup");
        // The follow-up views are dropped and recreated after both tables were rebuilt above, so
        // each view is defined over the new FollowUpLog and SchFollowUpLog.
        db.execSQL("Create view ViewCurrFollowup as SELECT FollowUpLog.FollowupId, FollowUpLog.ClientId,ViewClientMaster.ClientName,ViewClientMaster.Address,ViewClientMaster.ClientTypeName,ViewClientMaster.IsRenew, FollowUpLog.Status, FollowUpLog.Title,FollowUpLog.FollowupTypeId,FollowUpType.FollowupTypeName,FollowUpLog.FollowupDate, FollowUpLog.FollowupDesc,FollowUpType.Icon, FollowUpLog.ParentFollowupId FROM FollowUpLog INNER JOIN FollowUpType ON FollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId INNER JOIN  ViewClientMaster ON FollowUpLog.ClientId = ViewClientMaster.ClientId AND FollowUpLog.Status = 'Open'");

        db.execSQL("DROP VIEW IF EXISTS ViewCurrSchFollowup");
        db.execSQL("Create view ViewCurrSchFollowup as SELECT SchFollowUpLog.FollowupId, SchFollowUpLog.ClientId,ViewClientMaster.ClientName,ViewClientMaster.Address,ViewClientMaster.ClientTypeName,ViewClientMaster.IsRenew, SchFollowUpLog.Status, SchFollowUpLog.Title,SchFollowUpLog.FollowupTypeId,FollowUpType.FollowupTypeName,SchFollowUpLog.FollowupDate, SchFollowUpLog.FollowupDesc,FollowUpType.Icon,SchFollowUpLog.IsActive FROM SchFollowUpLog INNER JOIN FollowUpType ON SchFollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId INNER JOIN  ViewClientMaster ON SchFollowUpLog.ClientId = ViewClientMaster.ClientId AND SchFollowUpLog.Status = 'Open'");

        db.execSQL("DROP VIEW IF EXISTS ViewPrevFollowup");
        // Closed follow-ups, meaning any Status other than 'Open'. A NULL Status fails the <> test
        // and is left out too. The left join keeps follow-ups whose CheckoutActivityId matches no
        // activity, with Message NULL.
        db.execSQL("Create view ViewPrevFollowup as SELECT FollowUpLog.FollowupId, FollowUpLog.ClientId, FollowUpLog.Status, FollowUpLog.Title, FollowUpType.FollowupTypeName,FollowUpLog.FollowupDate, FollowUpLog.FollowupDesc,FollowUpType.Icon, FollowUpLog.ParentFollowupId, ActivityLog.Message FROM FollowUpLog INNER JOIN FollowUpType ON FollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId LEFT OUTER JOIN  ActivityLog ON FollowUpLog.CheckoutActivityId = ActivityLog.ActivityId WHERE FollowUpLog.Status <> 'Open'");

        db.execSQL("DROP VIEW IF EXISTS ViewActivityLog_Flp");
        // Depends on ViewPrevFollowup above. A follow-up's parent is found there only if the
        // parent is closed; an open or missing parent leaves LastFollowupDate NULL and the Remark
        // 'ON TIME'.
        db.execSQL("Create view ViewActivityLog_Flp as SELECT  ActivityLog.ActivityId,ActivityLog.ClientId,ActivityLog.TimeStamp, ActivityLog.Message,ViewPrevFollowup.FollowupDate AS LastFollowupDate, CASE WHEN (date(ActivityLog.TimeStamp) < date(ViewPrevFollowup.FollowupDate) AND ViewPrevFollowup.FollowupDate IS NOT NULL) THEN 'EARLY' ELSE CASE WHEN (date( ActivityLog.TimeStamp) > date(ViewPrevFollowup.FollowupDate) AND ViewPrevFollowup.FollowupDate IS NOT NULL) THEN 'LATE' ELSE 'ON TIME' END END AS Remark,'FollowUpLog' as ActivityType FROM ActivityLog INNER JOIN FollowUpLog ON ActivityLog.FollowupId = FollowUpLog.FollowupId AND ActivityLog.ClientId = FollowUpLog.ClientId LEFT OUTER JOIN ViewPrevFollowup ON FollowUpLog.ParentFollowupId = ViewPrevFollowup.FollowupId");

        db.execSQL("DROP VIEW IF EXISTS ViewActivityLog_SchFlp");
        // Same definition as in UpgradeV50, now with a DROP first so it succeeds when the view
        // already exists.
        db.execSQL("Create view ViewActivityLog_SchFlp as SELECT  ActivityLog.ActivityId,ActivityLog.ClientId,ActivityLog.TimeStamp, ActivityLog.Message,SchFollowUpLog.FollowupDate AS LastFollowupDate, CASE WHEN (date(ActivityLog.TimeStamp) < date(SchFollowUpLog.FollowupDate) AND SchFollowUpLog.FollowupDate IS NOT NULL) THEN 'EARLY' ELSE CASE WHEN (date( ActivityLog.TimeStamp) > date(SchFollowUpLog.FollowupDate) AND SchFollowUpLog.FollowupDate IS NOT NULL) THEN 'LATE' ELSE 'ON TIME' END END AS Remark,'SchFollowUpLog' as ActivityType FROM ActivityLog INNER JOIN SchFollowUpLog ON ActivityLog.ParentId = SchFollowUpLog.FollowupId AND ActivityLog.ClientId = SchFollowUpLog.ClientId");

        db.execSQL("DROP VIEW IF EXISTS ViewProcessActivity");
        // Pairs each process activity with its master's Name and Desc; an activity whose
        // ProcessMasterId has no master row is omitted.
        db.execSQL("Create view ViewProcessActivity as SELECT TblProcess_ProcessActivity.ProcessId,TblProcess_ProcessMaster.Name,TblProcess_ProcessMaster.Desc,TblProcess_ProcessActivity.CreatedDate,TblProcess_ProcessActivity.LastModifyDate,TblProcess_ProcessActivity.Status,TblProcess_ProcessActivity.ActStage,TblProcess_ProcessActivity.ClientId FROM TblProcess_ProcessActivity INNER JOIN TblProcess_ProcessMaster ON TblProcess_ProcessActivity.ProcessMasterId = TblProcess_ProcessMaster.ProcessMasterId");

        db.execSQL("DROP VIEW IF EXISTS ViewFormActivity");
        // A form activity appears only if both its form master and that form's process master
        // exist. The process name comes through the form master, not through the activity's own
        // ProcessId.
        db.execSQL("Create view ViewFormActivity as SELECT  TblProcess_FormActivity.FormActivityId, TblProcess_FormActivity.ProcessId,TblProcess_ProcessMaster.Name, TblProcess_FormActivity.FormMasterId,TblProcess_FormMaster.FormName, TblProcess_FormMaster.FormDesc,TblProcess_FormMaster.FormType, TblProcess_FormActivity.IsVerify,TblProcess_FormActivity.Status,TblProcess_FormActivity.VerifyDate,TblProcess_FormActivity.CreatedDate, TblProcess_FormActivity.LastModifyDate  FROM TblProcess_FormActivity INNER JOIN TblProcess_FormMaster ON TblProcess_FormActivity.FormMasterId = TblProcess_FormMaster.FormMasterId INNER JOIN TblProcess_ProcessMaster ON TblProcess_FormMaster.ProcessMasterId = TblProcess_ProcessMaster.ProcessMasterId");


        //TblLog
        db.execSQL("DROP TABLE IF EXISTS TblLog");
        // Dropped first, so any stored log rows are lost in this step. Id uses AUTOINCREMENT, so
        // SQLite does not reuse the Id of a deleted row.
        db.execSQL("create table TblLog (Id integer PRIMARY KEY  AUTOINCREMENT,TimeStamp text,Tag text," +
                "Message text,Type text);");


        //DeviceActivity
        db.execSQL("ALTER TABLE DeviceActivity ADD COLUMN OtherInfo text default '{}'");

    }

    /**
     * Standalone step, not reached from UpgradeV54. It adds isSynced to ViewFormActivity and
     * coordinates to form activities, and it needs the process-form tables that UpgradeV54
     * creates.
     */
    public static void UpgradeV55(Context ctx, SQLiteDatabase db) {

        db.execSQL("DROP VIEW IF EXISTS ViewFormActivity");
        // Identical to the UpgradeV54 definition except for the trailing isSynced column.
        db.execSQL("Create view ViewFormActivity as SELECT  TblProcess_FormActivity.FormActivityId, TblProcess_FormActivity.ProcessId,TblProcess_ProcessMaster.Name, TblProcess_FormActivity.FormMasterId,TblProcess_FormMaster.FormName, TblProcess_FormMaster.FormDesc,TblProcess_FormMaster.FormType, TblProcess_FormActivity.IsVerify,TblProcess_FormActivity.Status,TblProcess_FormActivity.VerifyDate,TblProcess_FormActivity.CreatedDate, TblProcess_FormActivity.LastModifyDate,TblProcess_FormActivity.isSynced FROM TblProcess_FormActivity INNER JOIN TblProcess_FormMaster ON TblProcess_FormActivity.FormMasterId = TblProcess_FormMaster.FormMasterId INNER JOIN TblProcess_ProcessMaster ON TblProcess_FormMaster.ProcessMasterId = TblProcess_ProcessMaster.ProcessMasterId");


        // Existing form activities read Lat and Long as empty strings. The view above selects
        // neither column, so its creation does not depend on these two ALTERs.
        db.execSQL("ALTER TABLE TblProcess_FormActivity ADD COLUMN Lat text default ''");

        db.execSQL("ALTER TABLE TblProcess_FormActivity ADD COLUMN Long text default ''");
    }

    /**
     * Standalone step. It introduces process stages, plan, region and task tables, and reworks the
     * process, form and scheduled follow-up views around them. Each new table is dropped first, so
     * all of them start empty.
     */
    public static void UpgradeV56(Context ctx, SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS TblProcess_ProcessStage");
        db.execSQL("create table TblProcess_ProcessStage (Id text,ProcessMasterId text,Status text,"
                +  "Stage text,IsActive text,isSynced text);");

        // The column default '1' makes every existing row point at stage Id '1'.
        db.execSQL("ALTER TABLE TblProcess_FormActivity ADD COLUMN StageId text default '1'");
        db.execSQL("ALTER TABLE TblProcess_ProcessActivity ADD COLUMN StageId text default '1'");

        // Sets StageId to '1' explicitly on every existing row of both tables, the same value as
        // the column default.
        db.execSQL("Update TblProcess_FormActivity set StageId='1'");
        db.execSQL("Update TblProcess_ProcessActivity set StageId='1'");


        db.execSQL("DROP view IF EXISTS ViewProcessActivity");
        db.execSQL("DROP view IF EXISTS ViewFormActivity");
        // The inner join on TblProcess_ProcessStage means an activity appears only if a stage row
        // with its StageId exists. That table is created empty above, so until a stage with Id '1'
        // is stored, every existing activity (all at StageId '1') is hidden from this view. Status
        // and Stage now come from the stage row, not from the activity.
        db.execSQL("Create view ViewProcessActivity as SELECT TblProcess_ProcessActivity.ProcessId,TblProcess_ProcessMaster.Name,TblProcess_ProcessMaster.Desc,TblProcess_ProcessActivity.CreatedDate,TblProcess_ProcessActivity.LastModifyDate,TblProcess_ProcessStage.Status,TblProcess_ProcessStage.Stage,TblProcess_ProcessActivity.ClientId FROM TblProcess_ProcessActivity INNER JOIN TblProcess_ProcessMaster ON TblProcess_ProcessActivity.ProcessMasterId = TblProcess_ProcessMaster.ProcessMasterId Inner Join TblProcess_ProcessStage ON TblProcess_ProcessStage.Id=TblProcess_ProcessActivity.StageId");
        // Uses the same stage join as ViewProcessActivity, with the same effect: a form activity
        // whose StageId has no stage row is left out.
        db.execSQL("Create view ViewFormActivity as SELECT  TblProcess_FormActivity.FormActivityId, TblProcess_FormActivity.ProcessId,TblProcess_ProcessMaster.Name, TblProcess_FormActivity.FormMasterId,TblProcess_FormMaster.FormName, TblProcess_FormMaster.FormDesc,TblProcess_FormMaster.FormType, TblProcess_FormActivity.IsVerify,TblProcess_ProcessStage.Status,TblProcess_ProcessStage.Stage,TblProcess_FormActivity.VerifyDate,TblProcess_FormActivity.CreatedDate, TblProcess_FormActivity.LastModifyDate, TblProcess_FormActivity.isSynced FROM TblProcess_FormActivity INNER JOIN TblProcess_FormMaster ON TblProcess_FormActivity.FormMasterId = TblProcess_FormMaster.FormMasterId INNER JOIN TblProcess_ProcessMaster ON TblProcess_FormMaster.ProcessMasterId = TblProcess_ProcessMaster.ProcessMasterId Inner Join TblProcess_ProcessStage ON TblProcess_ProcessStage.Id=TblProcess_FormActivity.StageId");

        db.execSQL("ALTER TABLE SchFollowUpLog ADD COLUMN Type text ");
        db.execSQL("ALTER TABLE SchFollowUpLog ADD COLUMN PlanBaseID text ");
        // Every scheduled follow-up already stored becomes Type 'Client', while its PlanBaseID
        // stays NULL.
        db.execSQL("Update SchFollowUpLog set Type='Client'");

        db.execSQL("DROP TABLE IF EXISTS Tbl_PlanMapping");
        db.execSQL("create table Tbl_PlanMapping (PlanMapping_ID text,PlanMapping_PlanBaseID text,PlanMapping_Type text,"
                +  "PlanMapping_MapKey text,isSynced text,RetryCount integer default 0,Stage integer default 0,"
                +  "RetryAt text default '0');");

        db.execSQL("DROP TABLE IF EXISTS Tbl_Region");
        db.execSQL("create table Tbl_Region (Id text,RegionName text,Title text,ParentId text,"
                +  "JsonData text,Remarks text,isSynced text,RetryCount integer default 0,Stage integer default 0,"
                +  "RetryAt text default '0');");

        db.execSQL("DROP TABLE IF EXISTS Tbl_ShedulePlan");
        db.execSQL("create table Tbl_ShedulePlan (PlanID text,PlanBaseID text,PlanEmpID text,"
                +  "PlanName text,PlanDescription text,isSynced text,RetryCount integer default 0,Stage integer default 0,"
                +  "RetryAt text default '0');");

        db.execSQL("DROP VIEW IF EXISTS ViewCurrSchFollowup");
        // ClientId may now name either a client or a region, so both joins are left joins.
        // ClientName takes the first non-null of the client's name, the region's RegionName and
        // ''. For example, a ClientId matching no active client but matching a region Id shows
        // that region's name, and one matching neither shows ''. The Open test moved to WHERE
        // because on a left join an ON condition only decides matching and would not drop closed
        // rows.
        db.execSQL("Create view ViewCurrSchFollowup as SELECT SchFollowUpLog.FollowupId, SchFollowUpLog.ClientId,coalesce(ViewClientMaster.ClientName,Tbl_Region.RegionName,'') ClientName,ViewClientMaster.Address,ViewClientMaster.ClientTypeName,ViewClientMaster.IsRenew, SchFollowUpLog.Status, SchFollowUpLog.Title,SchFollowUpLog.FollowupTypeId,FollowUpType.FollowupTypeName,SchFollowUpLog.FollowupDate, SchFollowUpLog.FollowupDesc,FollowUpType.Icon,SchFollowUpLog.IsActive,SchFollowUpLog.Type FROM SchFollowUpLog INNER JOIN FollowUpType ON SchFollowUpLog.FollowupTypeId = FollowUpType.FollowupTypeId LEFT OUTER JOIN  ViewClientMaster ON SchFollowUpLog.ClientId = ViewClientMaster.ClientId LEFT OUTER JOIN  Tbl_Region ON SchFollowUpLog.ClientId = Tbl_Region.Id WHERE SchFollowUpLog.Status = 'Open'");

        db.execSQL("ALTER TABLE TblProcess_ProcessActivity ADD COLUMN TrgType text ");
        // Existing process activities get TrgType 'Client', the same value given to the scheduled
        // follow-ups' Type above.
        db.execSQL("Update TblProcess_ProcessActivity set TrgType='Client'");

        db.execSQL("DROP TABLE IF EXISTS TblTask");
        // The retry stage column is named _Stage here, as in the follow-up tables, alongside the
        // task's own StageId.
        db.execSQL("create table TblTask (TaskId text,ClientId text,EmpId text,"
                +  "StageId text,Title text,TaskTypeId text,TaskDueDate text,Desc text,"
                +  "ClosingDate text,CheckoutActivityId text,TaskCycle text,IsActive text,"
                +  "Remarks text,CreatedDate text,LastModifyDate text,UpdateFlag text,isSynced text,"
                +  "RetryCount integer default 0,_Stage integer default 0,"
                +  "RetryAt text default '0');");

        db.execSQL("DROP TABLE IF EXISTS TblTaskType");
        db.execSQL("create table TblTaskType (TaskTypeId text,TaskTypeName text,"
                +  "DefJson text,IsActive text,isSynced text,RetryCount integer default 0,Stage integer default 0,"
                +  "RetryAt text default '0');");

        db.execSQL("DROP TABLE IF EXISTS TblTask_ActivityTransaction_Log");
        // This table has both a text Stage and the integer retry column, so the retry column must
        // carry the underscore to avoid a duplicate name.
        db.execSQL("create table TblTask_ActivityTransaction_Log (TaskTransaction_ID text,ActionType text,"
                +  "Action_Task_ID text,EmpId text,ClientId text,Transaction_ID text,Status text,Stage text,"
                +  "Remarks text,CreatedDate text,UpdateFlag text,isSynced text,RetryCount integer default 0,"
                +  "_Stage integer default 0,"
                +  "RetryAt text default '0');");

        db.execSQL("DROP TABLE IF EXISTS TblTaskStage");
        db.execSQL("create table TblTaskStage (Id text,Status text,"
                +  "Stage text,IsActive text,isSynced text);");

        db.execSQL("DROP VIEW IF EXISTS ViewTask");
        // A task with no matching client still appears, with ClientName ''. A task whose StageId
        // has no TblTaskStage row, or whose TaskTypeId has no TblTaskType row, does not appear,
        // and both of those tables are created empty above.
        db.execSQL("Create view ViewTask as SELECT TblTask.TaskId, TblTask.ClientId,  coalesce(ViewClientMaster.ClientName,'') as ClientName, TblTask.EmpId, TblTask.StageId, TblTaskStage.Stage, TblTaskStage.Status, TblTask.Title, TblTask.TaskTypeId, TblTaskType.TaskTypeName, TblTaskType.DefJson, TblTask.TaskDueDate, TblTask.Desc, TblTask.ClosingDate, TblTask.CheckoutActivityId, TblTask.TaskCycle, TblTask.IsActive, TblTask.Remarks  FROM TblTask LEFT OUTER JOIN ViewClientMaster ON TblTask.ClientId = ViewClientMaster.ClientId INNER JOIN TblTaskStage ON TblTask.StageId = TblTaskStage.Id INNER JOIN TblTaskType ON TblTask.TaskTypeId = TblTaskType.TaskTypeId");

        db.execSQL("ALTER TABLE TblProcess_FormActivitySteps ADD COLUMN CreatedDate text ");
        // Existing steps take their LastModifyDate as CreatedDate. The column has no default, so
        // later rows get NULL unless a value is written.
        db.execSQL("Update TblProcess_FormActivitySteps set CreatedDate=LastModifyDate");

    }


}
