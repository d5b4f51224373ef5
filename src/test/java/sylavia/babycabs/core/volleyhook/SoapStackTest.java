/*
 * Sends a history-track SOAP request with a non-ASCII company name through the app's singleton
 * Volley queue under Robolectric. It then waits for the error listener to fire and checks that the
 * error message ends with the same accented name. StubServer.get() is called before the request is
 * queued.
 */
package sylavia.babycabs.core.volleyhook;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.io.SoapResponse;

import static org.junit.Assert.assertTrue;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.until;

@RunWith(RobolectricTestRunner.class)
public class SoapStackTest {

    @Test
    public void aReplyKeepsItsNonAsciiTextOnItsWayThroughTheQueue() {
        StubServer.get();
        // A one-element array, because the error lambda cannot assign a local variable; it stays
        // null until Volley delivers an error.
        final VolleyError[] error = new VolleyError[1];
        SoapGsonRequest<SoapResponse> request = new SoapGsonRequest<>("https://mobapp.example/HMOBService.asmx",
                SoapPacketBuilder.buildHeader(), SoapPacketBuilder.WS_GetHistoryTrackDataSoapMsg("Société", "admin", "P100",
                "356938035643809", "2026-12-17 10:00:00", "2026-12-17 11:00:00", null),
                (Response.Listener<SoapResponse>) r -> { }, e -> error[0] = e);
        MySingletonQueue.getInstance(app()).addToRequestQueue(request);
        until("error delivered", () -> error[0] != null);
        // The message is also the failure text, so a mangled name shows up in the report.
        assertTrue(error[0].getMessage(), error[0].getMessage().endsWith("Unknown account Société"));
    }
}
