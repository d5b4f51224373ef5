/*
 * Sends the login SOAP request built by SoapPacketBuilder through a ksoap2 transport and checks
 * the status code in the JSON reply for a good login, a wrong password and a disabled user. Each
 * test goes through the shared login helper. That helper asserts the envelope-level result and
 * hands back only the client data object, so the tests compare nothing but the status and partner
 * fields.
 */
package sylavia.babycabs.core.http;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;

import sylavia.babycabs.core.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SoapPacketBuilderTest {

    @Before
    public void startServer() {
        // Runs before any call is sent; its return value is not used here.
        StubServer.get();
    }

    /** The login call as LoginFragment sends it, read back as LoginFragment reads it. */
    private static JSONObject login(String account, String user, String password) throws Exception {
        // The fourth argument is passed as null for all three calls.
        SoapObject request = SoapPacketBuilder.WS_LoginSoapMsg(account, user, password, null);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // ksoap2's dotNet flag shapes the request the way .NET ASMX services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE("http://tracking-service.example/MobileService.asmx")
                .call("http://tempuri.org/" + request.getName(), envelope);
        // The reply is a single primitive whose text is a JSON document.
        JSONObject reply = new JSONObject(((SoapPrimitive) envelope.getResponse()).toString());
        // Even a refused login returns "success" at this level; the outcome is carried in
        // currentStatus.
        assertEquals("success", reply.getString("m_s_result"));
        return reply.getJSONObject("m_o_dataForClient");
    }

    @Test
    public void goodLoginGivesStatusOneAndThePartner() throws Exception {
        JSONObject data = login("babycabs", "admin", "admin123");
        assertEquals("1", data.getString("currentStatus"));
        assertEquals("P100", data.getString("partnerID"));
    }

    @Test
    public void wrongPasswordGivesNinetyNine() throws Exception {
        assertEquals("99", login("babycabs", "admin", "wrong").getString("currentStatus"));
    }

    @Test
    public void disabledUserGivesZero() throws Exception {
        assertEquals("0", login("babycabs", "driver", "driver123").getString("currentStatus"));
    }
}
