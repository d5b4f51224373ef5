/*
 * Volley request base that carries a SOAP body and optional SOAP header elements for SoapStack to
 * send, plus the class the reply is parsed into. Subclasses supply the parsing, and successful
 * results go to the listener.
 */
package sylavia.babycabs.core.volleyhook;

import com.android.volley.Request;
import com.android.volley.Response;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

public abstract class SoapRequest<T> extends Request<T> {
	protected Class<T> clazz;
	/**
	 * SoapGsonRequest compares the server's result field against this value, ignoring case.
	 */
	public static final String SUCCESS = "success";
	@SuppressWarnings("unused")
	public static final String FAIL = "FAIL";

	private final SoapObject soapMessage;
	private final Element[] soapHeader;
	private final Response.Listener<T> listener;

	public SoapObject getSoapMessage() {
		return soapMessage;
	}

	public Element[] getSoapHeader() {
		return soapHeader;
	}

	public SoapRequest(String url, Class<T> responseClass, SoapObject soapMessage,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// A null header means SoapStack sends the envelope with no header block.
		this(url, responseClass, null, soapMessage, listener, errorListener);
	}

	public SoapRequest(String url, Class<T> responseClass, Element[] soapHeader,
					   SoapObject soapMessage, Response.Listener<T> listener,
					   Response.ErrorListener errorListener) {
		// Volley is told GET, but SoapStack never reads the method, so the SOAP transport decides
		// how the call is sent.
		super(Method.GET, url, errorListener);

		this.listener = listener;
		this.soapMessage = soapMessage;
		this.soapHeader = soapHeader;
		clazz = responseClass;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
