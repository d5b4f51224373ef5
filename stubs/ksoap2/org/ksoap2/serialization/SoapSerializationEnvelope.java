// Stand-in for ksoap2 (not served by any registry), written from the app's calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** Writes SOAP 1.1 (headerOut, then the output SoapObject as the Body's method element) and reads the reply. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** dotNet: the method's namespace is the default one and the parameters are unprefixed in it. */
    public boolean dotNet, implicitTypes;
    private boolean addAdornments = true;
    private Object bodyOut;

    public SoapSerializationEnvelope(int version) { super(version); }

    public void setAddAdornments(boolean addAdornments) { this.addAdornments = addAdornments; }

    public void setOutputSoapObject(Object soapObject) { bodyOut = soapObject; }

    /** The response element's only child (SoapPrimitive or SoapObject), a Vector of several, or null. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject o = (SoapObject) bodyIn;
        if (o.values.isEmpty()) return null;
        return o.values.size() == 1 ? o.values.get(0) : new Vector<>(o.values);
    }

    @Override
    public void write(XmlSerializer w) throws IOException {
        w.setPrefix("i", XSI);
        w.setPrefix("d", "http://www.w3.org/2001/XMLSchema");
        w.setPrefix("c", ENC);
        w.setPrefix("v", ENV);
        w.startTag(ENV, "Envelope");
        w.startTag(ENV, "Header");
        if (headerOut != null) for (Element e : headerOut) if (e != null) e.write(w);
        w.endTag(ENV, "Header");
        w.startTag(ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            SoapObject o = (SoapObject) bodyOut;
            String ns = o.getNamespace() == null ? "" : o.getNamespace(), childNs = dotNet ? ns : "";
            if (dotNet) w.setPrefix("", ns);
            w.startTag(ns, o.getName());
            if (addAdornments) {
                w.attribute("", "id", "o0");
                w.attribute(ENC, "root", "1");
            }
            for (int i = 0; i < o.values.size(); i++) {
                Object v = o.values.get(i);
                w.startTag(childNs, o.names.get(i));
                if (v == null) {
                    w.attribute(XSI, "null", "true");
                } else {
                    // Only Integer and Boolean values get their own xsi:type. Every other value is
                    // typed d:string and written as its toString text, and that includes a nested
                    // SoapObject, which ksoap2 itself writes out as child elements.
                    if (addAdornments && !implicitTypes)
                        w.attribute(XSI, "type", v instanceof Integer ? "d:int" : v instanceof Boolean ? "d:boolean" : "d:string");
                    w.text(v.toString());
                }
                w.endTag(childNs, o.names.get(i));
            }
            w.endTag(ns, o.getName());
        }
        w.endTag(ENV, "Body");
        w.endTag(ENV, "Envelope");
    }

    @Override
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        bodyIn = null;
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        if (p.nextTag() == XmlPullParser.START_TAG && "Header".equals(p.getName())) {
            // The reply's Header is read and then thrown away, whereas ksoap2 keeps its elements
            // in headerIn, a field this stub does not have.
            read(p, true);
            p.nextTag();
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() != XmlPullParser.START_TAG) return;
        SoapObject body = (SoapObject) read(p, true);
        if (ENV.equals(body.getNamespace()) && "Fault".equals(body.getName())) {
            // Only faultcode and faultstring are taken from the fault, both trimmed, whereas
            // ksoap2's SoapFault also keeps faultactor and the detail element.
            bodyIn = new SoapFault(text(body, "faultcode"), text(body, "faultstring"));
        } else {
            bodyIn = body;
        }
    }

    private static String text(SoapObject o, String name) {
        int i = o.names.indexOf(name);
        return i < 0 || o.values.get(i) == null ? null : o.values.get(i).toString().trim();
    }

    /** Reads the current element: element children make a SoapObject, text only a SoapPrimitive, nil null. */
    private static Object read(XmlPullParser p, boolean asObject) throws IOException, XmlPullParserException {
        String ns = p.getNamespace(), name = p.getName();
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil")) || "true".equals(p.getAttributeValue(XSI, "null"));
        SoapObject obj = asObject ? new SoapObject(ns, name) : null;
        StringBuilder text = new StringBuilder();
        for (int e = p.next(); e != XmlPullParser.END_TAG; e = p.next()) {
            if (e == XmlPullParser.START_TAG) {
                if (obj == null) obj = new SoapObject(ns, name);
                obj.addProperty(p.getName(), read(p, false));
            } else if (e == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (e == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end", p, null);
            }
        }
        return obj != null ? obj : nil ? null : new SoapPrimitive(text.toString());
    }
}
