/*
 * Volley HttpStack that sends each SoapRequest through ksoap2 and wraps the reply as an Apache
 * HttpResponse, so the rest of Volley treats it like any network result. performRequest takes the
 * body and optional header from the request, builds a SOAP 1.1 envelope and calls the service. It
 * packs the primitive reply text as a UTF-8 entity under a made-up 200 status, together with the
 * transport's response headers. Volley's additionalHeaders are never applied.
 */
package sylavia.babycabs.core.volleyhook;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.net.Proxy;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class SoapStack implements HttpStack {
	@SuppressWarnings({
			"unchecked",
			"deprecation"
	})
	@Override
	public HttpResponse performRequest(Request<?> _request,
									   Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError {
		// Any request not derived from SoapRequest fails here with a ClassCastException.
		SoapRequest request = (SoapRequest) _request;
		SoapObject soapMessage=request.getSoapMessage();
		if (soapMessage == null) {
			throw new RuntimeException("Soap MESSAGE can not be null.");
		}
		Element[] soapHeader=request.getSoapHeader();

		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapSerializationEnvelope.VER11);
			// Envelope settings for a .NET-style service: no extra adornments and implicit types
			// on the outgoing elements.
			envelope.dotNet = true;
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(soapMessage);
			if(soapHeader!=null){
				envelope.headerOut = soapHeader;
			}

			HttpTransportSE androidHttpTransport = getHttpTransportSE(request.getUrl());
			List<HeaderProperty> list = androidHttpTransport
					.call(soapMessage.getNamespace() + soapMessage.getName(), envelope, null);

			Object result = envelope.getResponse();
			// The reply must be a single primitive value, and any other result throws here. Its
			// text becomes the body that SoapGsonRequest reads as JSON.
			SoapPrimitive soapResponse = (SoapPrimitive) result;
			String responseString = soapResponse.toString();

			ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);

			// A reply that gets this far is always reported as 200 OK; no real HTTP status is
			// carried over.
			StatusLine responseStatus = new BasicStatusLine(protocolVersion, HttpStatus.SC_OK,
					"");

			BasicHttpResponse response = new BasicHttpResponse(responseStatus);
			StringEntity myEntity = new StringEntity(responseString, "UTF-8");
			response.setEntity(myEntity);

			Iterator<HeaderProperty> iterator = list.iterator();
			while (iterator.hasNext()) {
				HeaderProperty headerProperty = iterator.next();
				// Entries without a key are skipped, since a header needs a name.
				if (headerProperty.getKey() != null) {
					Header header = new BasicHeader(headerProperty.getKey(), headerProperty.getValue());
					response.addHeader(header);
				}

			}
			return response;
		} catch (XmlPullParserException ex) {
			// XML parse failures are rethrown as IOException, which Volley handles as a network
			// error.
			throw new IOException(ex);
		}
	}

	private final HttpTransportSE getHttpTransportSE(String url) {
		/** Initialization */
		final HttpTransportSE ht = new HttpTransportSE(Proxy.NO_PROXY, url, 60000);
		ht.debug =true;
		return ht;
	}
}
