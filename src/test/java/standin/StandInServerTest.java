package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stand-in server answers the app's https login through the ksoap2 stand-in, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the server needs no app; BizzyApplication is not in the build yet
public class StandInServerTest {

    @Test
    public void loginOverHttps() throws Exception {
        StandInServer.start();
        JSONObject user = login("9876500001", "demo123").getJSONArray("UserInfo").getJSONObject(0);
        assertEquals("101", user.getString("EmpId"));
        assertEquals("DEMO1", user.getString("Comp_Code"));
        assertFalse(user.has("Password"));
        assertEquals("Invalid mobile number or password", login("9876500001", "wrong").getString("Status"));
    }

    private static JSONObject login(String mobile, String pwd) throws Exception {
        SoapObject request = new SoapObject("http://service.example/api/", "UserLoginAdv");
        request.addProperty("mobile", mobile);
        request.addProperty("pwd", pwd);
        request.addProperty("compcode", "DEMO1");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE("https://api.service.example/STServices.asmx").call("http://service.example/api/UserLoginAdv", envelope);
        return new JSONObject(envelope.getResponse().toString());
    }
}
