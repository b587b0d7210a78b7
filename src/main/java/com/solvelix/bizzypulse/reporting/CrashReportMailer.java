/*
 * Sends each ACRA crash report as a form-encoded HTTP POST to a crash-log endpoint, unless
 * Constants.DEBUG is set. send builds the body from the custom map given at construction, followed
 * by a fixed list of report fields. getUrl adds a fresh random token to the query string, along
 * with a key derived from it through md5. Failures are printed and swallowed, so a report that
 * cannot be delivered is dropped.
 */
package com.solvelix.bizzypulse.reporting;

import android.net.Uri;

import com.solvelix.bizzypulse.utils.Constants;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CrashReportMailer implements ReportSender {

  /**
   * Read only by getKey.
   */
  private static final String SHARED_SECRET = "YOUR_SHARED_SECRET";
  /**
   * Stays null with the no-argument constructor, and then only the report fields are sent.
   */
  private Map<String, String> custom_data = null;

  public CrashReportMailer() {
  }

  public CrashReportMailer(HashMap<String, String> custom_data) {
    this.custom_data = custom_data;
  }


  @Override
  public void send(CrashReportData report) throws ReportSenderException {
    // When DEBUG is set, nothing is sent.
    if (!Constants.DEBUG) {

      String url = getUrl();

      HttpURLConnection urlConnection = null;

      try {
        Uri.Builder builder = new Uri.Builder();

        // Custom entries come first; appendQueryParameter adds rather than replaces, so a custom
        // key matching a field name below appears twice.
        if (custom_data != null) {
          for (Map.Entry<String, String> entry : custom_data.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
          }
        }

        // The time of sending, in the device's default Date format.
        builder.appendQueryParameter("DATE", new Date().toString());
        builder.appendQueryParameter("REPORT_ID", report.get(ReportField.REPORT_ID));
        builder.appendQueryParameter("APP_VERSION_CODE", report.get(ReportField.APP_VERSION_CODE));
        builder.appendQueryParameter("APP_VERSION_NAME", report.get(ReportField.APP_VERSION_NAME));
        builder.appendQueryParameter("PACKAGE_NAME", report.get(ReportField.PACKAGE_NAME));
        builder.appendQueryParameter("FILE_PATH", report.get(ReportField.FILE_PATH));
        builder.appendQueryParameter("PHONE_MODEL", report.get(ReportField.PHONE_MODEL));
        builder.appendQueryParameter("ANDROID_VERSION", report.get(ReportField.ANDROID_VERSION));
        builder.appendQueryParameter("BUILD", report.get(ReportField.BUILD));
        builder.appendQueryParameter("BRAND", report.get(ReportField.BRAND));
        builder.appendQueryParameter("PRODUCT", report.get(ReportField.PRODUCT));
        builder.appendQueryParameter("TOTAL_MEM_SIZE", report.get(ReportField.TOTAL_MEM_SIZE));
        builder.appendQueryParameter("AVAILABLE_MEM_SIZE", report.get(ReportField.AVAILABLE_MEM_SIZE));
        builder.appendQueryParameter("CUSTOM_DATA", report.get(ReportField.CUSTOM_DATA));
        builder.appendQueryParameter("STACK_TRACE", report.get(ReportField.STACK_TRACE));
        builder.appendQueryParameter("INITIAL_CONFIGURATION", report.get(ReportField.INITIAL_CONFIGURATION));
        builder.appendQueryParameter("CRASH_CONFIGURATION", report.get(ReportField.CRASH_CONFIGURATION));
        builder.appendQueryParameter("DISPLAY", report.get(ReportField.DISPLAY));
        builder.appendQueryParameter("USER_COMMENT", report.get(ReportField.USER_COMMENT));
        builder.appendQueryParameter("USER_APP_START_DATE", report.get(ReportField.USER_APP_START_DATE));
        builder.appendQueryParameter("USER_CRASH_DATE", report.get(ReportField.USER_CRASH_DATE));
        builder.appendQueryParameter("DUMPSYS_MEMINFO", report.get(ReportField.DUMPSYS_MEMINFO));
        builder.appendQueryParameter("DROPBOX", report.get(ReportField.DROPBOX));
        builder.appendQueryParameter("LOGCAT", report.get(ReportField.LOGCAT));
        builder.appendQueryParameter("EVENTSLOG", report.get(ReportField.EVENTSLOG));
        builder.appendQueryParameter("RADIOLOG", report.get(ReportField.RADIOLOG));
        builder.appendQueryParameter("IS_SILENT", report.get(ReportField.IS_SILENT));
        builder.appendQueryParameter("DEVICE_ID", report.get(ReportField.DEVICE_ID));
        builder.appendQueryParameter("INSTALLATION_ID", report.get(ReportField.INSTALLATION_ID));
        builder.appendQueryParameter("USER_EMAIL", report.get(ReportField.USER_EMAIL));
        builder.appendQueryParameter("DEVICE_FEATURES", report.get(ReportField.DEVICE_FEATURES));
        builder.appendQueryParameter("ENVIRONMENT", report.get(ReportField.ENVIRONMENT));
        builder.appendQueryParameter("SETTINGS_SYSTEM", report.get(ReportField.SETTINGS_SYSTEM));
        builder.appendQueryParameter("SETTINGS_SECURE", report.get(ReportField.SETTINGS_SECURE));
        builder.appendQueryParameter("SHARED_PREFERENCES", report.get(ReportField.SHARED_PREFERENCES));
        builder.appendQueryParameter("APPLICATION_LOG", report.get(ReportField.APPLICATION_LOG));
        builder.appendQueryParameter("MEDIA_CODEC_LIST", report.get(ReportField.MEDIA_CODEC_LIST));
        builder.appendQueryParameter("THREAD_DETAILS", report.get(ReportField.THREAD_DETAILS));

        // Yields a percent-encoded string like "a=b&c=d", which is written as the POST body.
        String params = builder.build().getEncodedQuery();

        URL urlToRequest = new URL(url);
        urlConnection = (HttpURLConnection) urlToRequest.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        // The encoded query is ASCII, so this byte count matches what writeBytes writes.
        urlConnection.setRequestProperty("Content-Length", Integer.toString(params.getBytes().length));
        DataOutputStream writer = new DataOutputStream(urlConnection.getOutputStream());
        writer.writeBytes(params);
        writer.flush();
        writer.close();

        // Getting the input stream waits for the response; the body itself is not read.
        InputStream is = urlConnection.getInputStream();
        is.close();

      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Runs on both success and failure, so the connection is always released.
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      }

    }
  }

  private String getUrl() {
    // Each call makes a new token, so every report gets its own token and key pair.
    String token = getToken();
    String key = getKey(token);
    String crashlogUrl = "https://api.crashreports.example/error/acra_crash.php";
    return String.format("%s?token=%s&key=%s&", crashlogUrl, token, key);
  }

  // key = md5 of "<shared secret>+<token>"
  private String getKey(String token) {
    // The key is the md5 of the secret and the token joined by "+", so the receiver can recompute
    // it from the token it receives.
    return md5(String.format("%s+%s", SHARED_SECRET, token));
  }

  private String getToken() {
    // A random UUID hashed to hex, so the token has no link to the device.
    return md5(UUID.randomUUID().toString());
  }

  public static String md5(String s) {
    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    digest.update(s.getBytes(), 0, s.length());
    // Signum 1 keeps the number positive, and toString(16) drops leading zeros, so a digest
    // starting with byte 0x0f gives 31 hex characters instead of 32.
    return new BigInteger(1, digest.digest()).toString(16);
  }

}
