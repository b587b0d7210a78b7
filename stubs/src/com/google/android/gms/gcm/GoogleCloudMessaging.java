// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served): the
// scope name a push token is asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
