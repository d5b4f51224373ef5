/*
 * Sends one SOAP request on a background thread and hands the reply to a listener on the UI
 * thread. doInBackground wraps the first SoapObject in a .NET-style SOAP 1.1 envelope carrying an
 * authentication header, posts it to the fixed endpoint, and copies the primitive reply's text
 * into an HttpResponce. onPostExecute then passes that object to the listener, if one was given. A
 * failed call is only printed, so the listener still receives an HttpResponce, but its response
 * string stays null.
 */
package sylavia.babycabs.core.http;

import android.os.AsyncTask;
import android.util.Log;

import sylavia.babycabs.core.listener.HttpResponceListener;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

/**
 * To create the separate thread for the background process.
 *
 */

public class HeuroAsyncTask extends AsyncTask<SoapObject, Void, HttpResponce> {

    private static String NAMESPACE = "http://tempuri.org/";
    private HttpResponceListener httpResponceListener = null;

    public HeuroAsyncTask(HttpResponceListener httpResponceListener){
        this.httpResponceListener=httpResponceListener;
    }

    @Override
    protected HttpResponce doInBackground(SoapObject... soapObjects) {
        HttpResponce httpResponce = new HttpResponce();
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        // Only the first SoapObject is sent and any further ones are ignored; calling execute with
        // none throws here, outside the try block.
        envelope.setOutputSoapObject(soapObjects[0]);
        Element[] header = new Element[1];
        // The header element comes from SoapPacketBuilder, so every request from this task carries
        // the same login header.
        header[0] = SoapPacketBuilder.buildAuthHeader();
        envelope.headerOut = header;

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://soap.example/MobileService.asmx");
        try {
            androidHttpTransport.call(NAMESPACE+soapObjects[0].getName(), envelope);
            // The cast expects a single primitive value; a complex reply throws
            // ClassCastException, which is caught below and leaves the response string null.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            httpResponce.setResponseString(response.toString());
            Log.i("myApp", response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResponce;
    }

    @Override
    protected void onPostExecute(HttpResponce httpResponce) {
        super.onPostExecute(httpResponce);

        if(httpResponceListener!=null)
            httpResponceListener.httpResponce(httpResponce);

    }
}
