/*
 * Parses the text body of a SOAP reply as JSON into a SoapResponse and delivers it only when its
 * m_s_result field reports success. Both constructors fix the response class to SoapResponse,
 * whatever T is declared as. parseNetworkResponse decodes the bytes with the charset from the
 * response headers and parses them once to check the status. It then delivers a second parse of
 * the same JSON along with cache headers, or returns a ParseError that carries the server's
 * message.
 */
package sylavia.babycabs.core.volleyhook;

import android.text.TextUtils;

import sylavia.babycabs.core.io.SoapResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

public class SoapGsonRequest<T> extends SoapRequest<T> {
	private final Gson gson = new Gson();

	public SoapGsonRequest(String url, SoapObject soapMessage,
						   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(url, (Class<T>) (Class<?>) SoapResponse.class, soapMessage, listener, errorListener);
	}

	public SoapGsonRequest(String url, Element[] soapHeader,
						   SoapObject soapMessage, Response.Listener<T> listener,
						   Response.ErrorListener errorListener) {
		super(url, (Class<T>) (Class<?>) SoapResponse.class, soapHeader, soapMessage, listener, errorListener);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;

		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			SoapResponse res=(SoapResponse) gson.fromJson(json, clazz);

			// The comparison ignores case, so "Success" also passes; a null or empty result goes
			// to the error branch.
			if (!TextUtils.isEmpty(res.m_s_result)
					&& res.m_s_result.equalsIgnoreCase(SUCCESS)) {
				result = Response.success(gson.fromJson(json, clazz),
						HttpHeaderParser.parseCacheHeaders(response));
			}else {
				// When the server sends no message, a fixed fallback text is used so the error is
				// never blank.
				result = Response.error(new ParseError(new Exception(
						TextUtils.isEmpty(res.m_s_errorMessage) ? "Result fail, NO error message provide by server.": res.m_s_errorMessage)));// error
			}
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}
}
