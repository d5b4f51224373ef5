// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
package org.ksoap2;

import java.io.IOException;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** A SOAP envelope as HttpTransportSE writes and reads it; SoapSerializationEnvelope does the work. */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public Element[] headerOut;
    /** The parsed reply: a SoapFault, the response element as a SoapObject, or null. */
    public Object bodyIn;

    /** Only VER11 is used by the app; SOAP 1.1 is always written. */
    public SoapEnvelope(int version) {}

    public abstract void write(XmlSerializer w) throws IOException;

    public abstract void parse(XmlPullParser p) throws IOException, XmlPullParserException;
}
