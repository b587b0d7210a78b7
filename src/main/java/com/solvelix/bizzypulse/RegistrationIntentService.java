/*
 * Runs on the IntentService worker thread. It gets a push token, sends it with the user's ids and
 * a device id in a SOAP call, and records the result. The sent flags and the REGISTRATION_COMPLETE
 * broadcast are written on every run, success or not, so listeners always hear back. The token and
 * app version are stored only when the server accepts the token.
 */
package com.solvelix.bizzypulse;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Registers this device's push token with the server (RegisterGcmUser2) for the logged-in user,
 * remembers it, and tells the app (REGISTRATION_COMPLETE) whether the server took it.
 */
public class RegistrationIntentService extends IntentService {
    private static final String NAMESPACE = "http://service.example/api/";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays false if anything throws, including the token request, the web call, or trimming a
        // null response.
        boolean sent = false;
        try {
            String token = InstanceID.getInstance(this).getToken(Constants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            SoapObject request = new SoapObject(NAMESPACE, Constants.SOAP_METHOD_UserReg);
            request.addProperty("empid", Session.getWorkforceId());
            request.addProperty("compcode", Session.getCompCode());
            request.addProperty("regid", token);
            request.addProperty("uuid", CommonUtilities.getUniquePseudoID(this));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            String response = CommonUtilities.makeWebServiceCall("https://api.service.example/STServices.asmx",
                    NAMESPACE + Constants.SOAP_METHOD_UserReg, envelope);
            // Only a reply of exactly 1, after trimming whitespace, counts as accepted; any other
            // text leaves both flags false.
            sent = "1".equals(response.trim());
            if (sent) {
                Session.putString(Constants.PROPERTY_REG_ID, token);
                Session.putString(Constants.PROPERTY_APP_VERSION, CommonUtilities.getAppFullVersion(this));
            }
        } catch (Exception e) {
            DebugLog.e("Push registration failed: " + e.getMessage());
        }
        Session.putBoolean(Constants.SENT_TOKEN_TO_SERVER, sent);
        Session.putBoolean(Constants.MT_IS_GCM_REGISTERED, sent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.REGISTRATION_COMPLETE));
    }
}
