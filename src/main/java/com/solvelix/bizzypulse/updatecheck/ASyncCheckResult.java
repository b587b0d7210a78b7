package com.solvelix.bizzypulse.updatecheck;

/**
 * This callback interface will be implemented by the client which support the update library -to
 * return the ASync call result appropiately after background service call to AppStore/Marketplace
 **/
public interface ASyncCheckResult {

    //sync check returned networking error
    public void networkError();

    //sync check returned store error
    public void storeError();

    //app is unpublished in store
    public void appUnpublished();

    //multiple APK's published
    public void multipleApksPublished();

    //there's an update to the app in store
    public void versionDownloadableFound(String strVersionCode);
}
