/*
 * Uploads files and form fields as multipart/form-data, one UploadRequest at a time, on the
 * IntentService worker thread. startUpload checks the URL and copies the request into an Intent.
 * onHandleIntent shows an ongoing notification, then calls upload until it succeeds or its
 * IOException retries are used up. upload streams the body, sends progress broadcasts, reads the
 * server's reply, updates the notification and broadcasts the completed status. Every broadcast is
 * sent through broadcast(), limited to this app's package, and every notification uses the same
 * id, so each upload's notification replaces the last.
 */
package com.solvelix.bizzypulse.uploadService;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Runs UploadRequests one at a time: POSTs each as multipart/form-data, retrying up to its maximum,
 * and reports through the broadcast getActionBroadcast() (received by UploadServiceReceiver):
 * status 1 progress (extra "progress"), 2 completed (the server's "serverResponseCode" and
 * "serverResponseMessage", its body), 3 error ("errorException"); each with the upload's "id".
 * A notification shows the upload while it runs and how it ended.
 */
public class UploadService extends IntentService {
    /** The app's package; the broadcast action is made from it. */
    public static String NAMESPACE = "com.solvelix.bizzypulse";

    /**
     * Appended to NAMESPACE, so the action changes if NAMESPACE is reassigned before uploads
     * start.
     */
    private static final String ACTION_UPLOAD = ".uploadservice.action.upload";
    private static final String BROADCAST = ".uploadservice.broadcast.status";
    private static final int NOTIFICATION_ID = 1234;
    /**
     * Built once when the class loads, so every upload in the process shares the same boundary
     * string.
     */
    private static final String BOUNDARY = "-------UploadServiceBoundary" + System.currentTimeMillis();

    public UploadService() {
        // The name given to the IntentService worker thread.
        super("AndroidUploadService");
    }

    public static String getActionBroadcast() {
        return NAMESPACE + BROADCAST;
    }

    public static void startUpload(UploadRequest request) {
        // Only a URL starting with "http" (https included) is accepted; anything else throws
        // before a service is started.
        if (request.url == null || !request.url.startsWith("http")) {
            throw new IllegalArgumentException("Invalid upload URL: " + request.url);
        }
        Intent intent = new Intent(request.context, UploadService.class)
                .setAction(NAMESPACE + ACTION_UPLOAD)
                .putExtra("id", request.uploadId)
                .putExtra("url", request.url)
                .putStringArrayListExtra("filePaths", request.filePaths)
                .putStringArrayListExtra("fileParamNames", request.fileParamNames)
                .putStringArrayListExtra("fileNames", request.fileNames)
                .putStringArrayListExtra("fileContentTypes", request.fileContentTypes)
                .putStringArrayListExtra("paramNames", request.paramNames)
                .putStringArrayListExtra("paramValues", request.paramValues)
                .putExtra("notificationIcon", request.notificationIcon)
                .putExtra("notificationTitle", request.notificationTitle)
                .putExtra("notificationMessage", request.notificationMessage)
                .putExtra("notificationCompleted", request.notificationCompleted)
                .putExtra("notificationError", request.notificationError)
                .putExtra("autoClearOnSuccess", request.autoClearOnSuccess)
                .putExtra("userAgent", request.customUserAgent)
                .putExtra("clickIntent", request.notificationClickIntent)
                .putExtra("maxRetries", request.maxRetries);
        // The IntentService queues intents, so uploads started close together run one after
        // another, not in parallel.
        request.context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the upload action built from the current NAMESPACE are ignored.
        if (intent == null || !(NAMESPACE + ACTION_UPLOAD).equals(intent.getAction())) {
            return;
        }
        String uploadId = intent.getStringExtra("id");
        // The ongoing notification goes up before the first attempt and stays until upload() or
        // the final error replaces it.
        notify(intent, intent.getStringExtra("notificationMessage"), true);
        int attempts = 0;
        // With maxRetries 2: failures make attempts 1 and 2, both still allowed, and the third
        // failure makes 3 > 2 and stops; that is three attempts in all.
        int maxRetries = intent.getIntExtra("maxRetries", 0);
        while (true) {
            try {
                // Only IOException is retried; any other exception leaves this method without a
                // status broadcast.
                upload(intent, uploadId);
                return;
            } catch (IOException e) {
                if (++attempts > maxRetries) {
                    notify(intent, intent.getStringExtra("notificationError"), false);
                    // Status 3 carries the last IOException as a Serializable extra; earlier
                    // failures are not reported.
                    broadcast(new Intent(getActionBroadcast()).putExtra("status", 3)
                            .putExtra("id", uploadId).putExtra("errorException", e));
                    return;
                }
            }
        }
    }

    private void upload(Intent intent, String uploadId) throws IOException {
        // A fresh connection per attempt, and the whole body, files included, is sent again on
        // each retry.
        HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // Chunked streaming with the default chunk size, so the body length need not be known
        // before sending.
        connection.setChunkedStreamingMode(0);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // Without a custom user agent the connection keeps its default User-Agent header.
        if (intent.getStringExtra("userAgent") != null) {
            connection.setRequestProperty("User-Agent", intent.getStringExtra("userAgent"));
        }
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        ArrayList<String> paramNames = intent.getStringArrayListExtra("paramNames");
        ArrayList<String> paramValues = intent.getStringArrayListExtra("paramValues");
        // Form fields go first, each as its own part, then the files; the values are written as
        // UTF-8 bytes.
        for (int i = 0; i < paramNames.size(); i++) {
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + paramNames.get(i) + "\"\r\n\r\n");
            out.write(paramValues.get(i).getBytes("UTF-8"));
            out.writeBytes("\r\n");
        }
        ArrayList<String> paths = intent.getStringArrayListExtra("filePaths");
        ArrayList<String> fileParams = intent.getStringArrayListExtra("fileParamNames");
        ArrayList<String> fileNames = intent.getStringArrayListExtra("fileNames");
        ArrayList<String> types = intent.getStringArrayListExtra("fileContentTypes");
        long totalBytes = 0;
        // Total size from the file lengths measured now; form fields are not counted in the
        // progress.
        for (String path : paths) {
            totalBytes += new File(path).length();
        }
        long sent = 0;
        // Reset on every call, so a retry reports progress from the start again.
        int lastProgress = -1;
        byte[] buffer = new byte[4096];
        for (int i = 0; i < paths.size(); i++) {
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + fileParams.get(i) + "\"; filename=\""
                    + fileNames.get(i) + "\"\r\n");
            out.writeBytes("Content-Type: " + types.get(i) + "\r\n\r\n");
            // Closed in finally, so a failed write still releases the file before the IOException
            // propagates.
            InputStream in = new FileInputStream(paths.get(i));
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Percentage of file bytes sent: with 8192 bytes in total, 4096 sent gives 50;
                    // a zero total is taken as 100 to avoid dividing by zero.
                    int progress = totalBytes == 0 ? 100 : (int) (sent * 100 / totalBytes);
                    // Broadcasts only when the whole percentage changes, so about 101 progress
                    // broadcasts per attempt at most, however small the buffer reads.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        broadcast(new Intent(getActionBroadcast()).putExtra("status", 1)
                                .putExtra("id", uploadId).putExtra("progress", progress));
                    }
                }
            } finally {
                in.close();
            }
            out.writeBytes("\r\n");
        }
        // The closing boundary with its trailing dashes ends the multipart body.
        out.writeBytes("--" + BOUNDARY + "--\r\n");
        out.close();

        // Reading the status code finishes the request; connection failures surface here as
        // IOException and count as a failed attempt.
        int code = connection.getResponseCode();
        // From 400 up the reply is read from the error stream, which may be null; the message then
        // stays "".
        InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String message = "";
        if (body != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = body.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            body.close();
            message = bytes.toString("UTF-8");
        }
        connection.disconnect();
        // Any HTTP status counts as completed (status 2); a 2xx is success for the notification,
        // and with auto clear it is removed instead of updated.
        if (intent.getBooleanExtra("autoClearOnSuccess", false) && code / 100 == 2) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        } else {
            notify(intent, intent.getStringExtra(code / 100 == 2 ? "notificationCompleted" : "notificationError"), false);
        }
        // Sent for 4xx and 5xx replies too, so receivers must check serverResponseCode themselves.
        broadcast(new Intent(getActionBroadcast()).putExtra("status", 2).putExtra("id", uploadId)
                .putExtra("serverResponseCode", code).putExtra("serverResponseMessage", message));
    }

    private void broadcast(Intent status) {
        // setPackage restricts delivery to receivers in this app.
        sendBroadcast(status.setPackage(getPackageName()));
    }

    private void notify(Intent intent, String text, boolean ongoing) {
        // The ongoing notice cannot be swiped away; a finished one is not ongoing and disappears
        // when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(intent.getIntExtra("notificationIcon", android.R.drawable.stat_sys_upload))
                .setContentTitle(intent.getStringExtra("notificationTitle"))
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        // Without a click intent the notification opens nothing when tapped.
        Intent click = intent.getParcelableExtra("clickIntent");
        if (click != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT: every upload shares one PendingIntent,
            // whose extras are replaced by the latest click intent.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
