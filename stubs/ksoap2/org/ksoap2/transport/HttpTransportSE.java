// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
// Routing: a real Proxy given to the constructor is used; otherwise (null, or Proxy.NO_PROXY as SoapStack
// passes) the JVM's default selection, so http.proxyHost/Port point the placeholder hosts at the server
// stand-in. While http.proxyHost is set, an https URL goes as plain http://host[:port]/path through that
// proxy, because the stand-in takes the service's place and has no TLS; otherwise https stays https.
package org.ksoap2.transport;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.zip.GZIPInputStream;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final Proxy proxy;
    private final String url;
    private final int timeout;
    public boolean debug;

    public HttpTransportSE(String url) { this(null, url, 20000); }

    public HttpTransportSE(String url, int timeout) { this(null, url, timeout); }

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        this.proxy = proxy;
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope)
            throws HttpResponseException, IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /** Sends the envelope (request headers are not used here) and returns the response's headers. */
    public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> requestHeaders)
            throws HttpResponseException, IOException, XmlPullParserException {
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        KXmlSerializer w = new KXmlSerializer();
        w.setOutput(req, "UTF-8");
        envelope.write(w);
        w.flush();
        URL target = new URL(url);
        String proxyHost = System.getProperty("http.proxyHost");
        if ("https".equalsIgnoreCase(target.getProtocol()) && proxyHost != null && !proxyHost.isEmpty())
            target = new URL("http", target.getHost(), target.getPort(), target.getFile());
        HttpURLConnection c = (HttpURLConnection) (proxy != null && proxy.type() != Proxy.Type.DIRECT
                ? target.openConnection(proxy) : target.openConnection());
        byte[] reply;
        List<HeaderProperty> headers = new ArrayList<>();
        int code;
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            c.setRequestProperty("SOAPAction", soapAction);
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("Connection", "close");
            c.setRequestProperty("Accept-Encoding", "gzip");
            c.setFixedLengthStreamingMode(req.size());
            try (OutputStream os = c.getOutputStream()) {
                req.writeTo(os);
            }
            code = c.getResponseCode();
            for (int i = 0; c.getHeaderField(i) != null; i++)
                headers.add(new HeaderProperty(c.getHeaderFieldKey(i), c.getHeaderField(i)));
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null && "gzip".equalsIgnoreCase(c.getContentEncoding())) in = new GZIPInputStream(in);
            try (InputStream is = in) {
                reply = is == null ? new byte[0] : is.readAllBytes();
            }
        } finally {
            c.disconnect();
        }

        if (code / 100 != 2) {
            try {
                parse(reply, envelope);
                if (envelope.bodyIn instanceof SoapFault) return headers;
            } catch (XmlPullParserException | IOException notAFault) { /* no fault: status error */ }
            envelope.bodyIn = null;
            throw new HttpResponseException("HTTP request failed, HTTP status: " + code, code);
        }
        parse(reply, envelope);
        return headers;
    }

    private static void parse(byte[] reply, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        KXmlParser p = new KXmlParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new ByteArrayInputStream(reply), null);
        envelope.parse(p);
    }
}
