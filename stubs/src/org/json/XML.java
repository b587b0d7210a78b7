// Stand-in for org.json's XML class (org.json:json is served, but its XML needs JSONTokener members that
// Android's org.json lacks): the one method the code calls, XML text to a JSONObject. An element becomes
// a key; its attributes and child elements become keys of its object, and its text is "content" there,
// or the element's plain value when it has neither; repeated names accumulate into arrays.
package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);   // xmlns is an attribute, as in org.json
            parser.setInput(new StringReader(string));
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    root.accumulate(parser.getName(), element(parser));
                }
            }
        } catch (XmlPullParserException e) {
            throw new JSONException(e.getMessage());
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
        return root;
    }

    private static Object element(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int ev = parser.next(); ev != XmlPullParser.END_TAG; ev = parser.next()) {
            if (ev == XmlPullParser.START_TAG) {
                object.accumulate(parser.getName(), element(parser));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (object.length() == 0) {
            return content;
        }
        if (content.length() > 0) {
            object.accumulate("content", content);
        }
        return object;
    }
}
