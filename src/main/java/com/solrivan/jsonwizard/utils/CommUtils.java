package com.solrivan.jsonwizard.utils;

import android.location.Location;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class CommUtils {

    private static final String TAG = "CommUtils";
    private static final String REVERSE_URL = "https://nominatim.openstreetmap.org/reverse?format=json&lat=%f&lon=%f";

    /**
     * Reverse geocoding through a web geocoder, for when the device Geocoder fails. Blocks, so it
     * runs off the main thread. Returns the address text, or "" when the lookup fails.
     */
    public static String GetAddress(Location location) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(String.format(Locale.US, REVERSE_URL, location.getLatitude(), location.getLongitude()));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "jsonwizard");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            // Single quotes are dropped as the Geocoder path does.
            return new JSONObject(body.toString()).optString("display_name", "").replace("'", "");
        } catch (Exception e) {
            Log.e(TAG, "Address lookup failed: " + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
