/*
 * Runs one SOAP call off the UI thread in the same way as HeuroAsyncTask, but the envelope is sent
 * with no header element. The first SoapObject becomes the body of a .NET-style SOAP 1.1 envelope,
 * and its name is appended to the namespace to form the SOAP action. The primitive reply's text is
 * stored in an HttpResponce, which onPostExecute hands to the listener if one is set. On any
 * exception the trace is printed and the listener gets an HttpResponce with a null string.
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

/**
 * To create the separate thread for the background process.
 *
 */

public class LoginAsyncTask extends AsyncTask<SoapObject, Void, HttpResponce> {

    private static String NAMESPACE = "http://tempuri.org/";
    private HttpResponceListener httpResponceListener = null;

    public LoginAsyncTask(HttpResponceListener httpResponceListener){
        this.httpResponceListener=httpResponceListener;
    }

    @Override
    protected HttpResponce doInBackground(SoapObject... soapObjects) {
        HttpResponce httpResponce = new HttpResponce();
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        // Only soapObjects[0] is used; an empty argument list throws here, before the try block.
        envelope.setOutputSoapObject(soapObjects[0]);

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://soap.example/MobileService.asmx");
        try {
            androidHttpTransport.call(NAMESPACE+soapObjects[0].getName(), envelope);
            // A non-primitive reply fails this cast inside the try, so the result keeps a null
            // response string.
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

        // With no listener the reply is simply dropped.
        if(httpResponceListener!=null)
            httpResponceListener.httpResponce(httpResponce);

    }
}
