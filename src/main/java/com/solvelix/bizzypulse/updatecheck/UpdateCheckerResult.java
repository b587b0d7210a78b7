package com.solvelix.bizzypulse.updatecheck;

public interface UpdateCheckerResult {

    /**
     * Callback function to notify that there is an update
     * and it is downloadable to the user for first time
     *
     * @param strVersionCode App version number which is published
     */
    public void foundUpdateAndShowIt(String strVersionCode);

    /**
     * Callback function to notify that there is an update
     * but it is not first time i.e it was shown before.
     * Consider doing nothing here.
     *
     * @param strVersionCode App version number which is published
     */
    public void foundUpdateAndDontShowIt(String strVersionCode);

    /**
     * Callback function when a newer version is not found. -
     * I.e the app is upto date.
     *
     * @param strVersionCode Returns the latest version number.
     */
    public void returnUpToDate(String strVersionCode);

    /**
     * Callback function when networking error occurs
     */
    public void returnNetworkError();

    /**
     * Callback function when store error occurs
     */
    public void returnStoreError();

    /**
     * Callback function when app is unpublished
     */

    public void returnAppUnpublished();

    /**
     * Callback function when multiple apks's are published
     */
    public void returnMultipleApksPublished();
}
