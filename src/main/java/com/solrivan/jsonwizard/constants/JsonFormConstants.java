package com.solrivan.jsonwizard.constants;

/**
 * Values of the form now open, set by JsonFormActivity from its extras (or its saved state) and
 * read by the widgets and the presenter.
 */
public class JsonFormConstants {

    /** Folder where pictures, camera shots and signatures are written. */
    public static String APP_DIR;

    /** Company code, put into link_button URLs in place of "{CompCode}". */
    public static String CompCode;

    /** Process activity id, put into link_button URLs in place of "{pAct}". */
    public static String ProcessActivityId;

    /** Whether the process row behind the form is already synced. */
    public static boolean IsSynced = true;

    /** A read-only form shows its values with every input disabled and closes on Back. */
    public static boolean IsReadOnly = false;
}
