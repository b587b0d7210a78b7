// Stand-in for ksoap2-android's SoapObject: an element with a namespace, a name and ordered properties.
// A request writes itself as XML; a reply element is read back into one (text leaves are Strings).
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo pi = new PropertyInfo();
        pi.setName(name);
        pi.setValue(value);
        return addProperty(pi);
    }

    public SoapObject addProperty(PropertyInfo pi) {
        properties.add(pi);
        return this;
    }

    public boolean hasProperty(String name) {
        return property(name) != null;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public String getPropertyText(String name) {
        PropertyInfo pi = property(name);
        return pi == null || pi.getValue() == null ? null : pi.getValue().toString();
    }

    private PropertyInfo property(String name) {
        for (PropertyInfo pi : properties) {
            if (pi.getName().equals(name)) {
                return pi;
            }
        }
        return null;
    }

    public void write(StringBuilder sb) {
        sb.append('<').append(name);
        if (namespace != null) {
            sb.append(" xmlns=\"").append(escape(namespace)).append('"');
        }
        sb.append('>');
        for (PropertyInfo pi : properties) {
            Object value = pi.getValue();
            if (value instanceof SoapObject) {
                ((SoapObject) value).write(sb);
            } else if (value == null) {
                sb.append('<').append(pi.getName()).append(" xsi:nil=\"true\"/>");
            } else {
                sb.append('<').append(pi.getName()).append('>').append(escape(value.toString()))
                        .append("</").append(pi.getName()).append('>');
            }
        }
        sb.append("</").append(name).append('>');
    }

    /** Reads the element the parser stands on (a START_TAG) up to its END_TAG. */
    public static SoapObject read(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        int ev = parser.next();
        while (ev != XmlPullParser.END_TAG) {
            if (ev == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                Object value = readValue(parser);
                object.addProperty(childName, value);
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the response");
            }
            ev = parser.next();
        }
        return object;
    }

    /** A child element: its text when it holds only text, else a SoapObject. */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String ns = parser.getNamespace();
        String childName = parser.getName();
        StringBuilder text = new StringBuilder();
        SoapObject nested = null;
        int ev = parser.next();
        while (ev != XmlPullParser.END_TAG) {
            if (ev == XmlPullParser.TEXT || ev == XmlPullParser.CDSECT || ev == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (ev == XmlPullParser.START_TAG) {
                if (nested == null) {
                    nested = new SoapObject(ns, childName);
                }
                String grandChild = parser.getName();
                nested.addProperty(grandChild, readValue(parser));
            }
            ev = parser.next();
        }
        // A child that holds only text comes back as a plain String here, whereas ksoap2 gives a
        // SoapPrimitive, whose toString is that text.
        return nested != null ? nested : text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo pi : properties) {
            sb.append(pi.getName()).append('=').append(pi.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}
