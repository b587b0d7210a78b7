// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not served by a Maven registry):
// a SOAP 1.1 envelope that writes its body object as XML and reads the reply's body.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;
    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request as a SOAP 1.1 document. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
                .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">")
                .append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            ((SoapObject) bodyOut).write(sb);
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    /** Reads the reply: the first element inside Body becomes bodyIn (a SoapFault for a Fault). */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = null;
        int depthOfBody = -1;
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev != XmlPullParser.START_TAG) {
                continue;
            }
            if (depthOfBody < 0) {
                if ("Body".equals(parser.getName())) {
                    depthOfBody = parser.getDepth();
                }
            } else if (parser.getDepth() == depthOfBody + 1) {
                if ("Fault".equals(parser.getName())) {
                    bodyIn = new SoapFault(SoapObject.read(parser));
                } else {
                    bodyIn = SoapObject.read(parser);
                }
                return;
            }
        }
        if (depthOfBody < 0) {
            throw new XmlPullParserException("No SOAP Body in the response");
        }
    }
}
