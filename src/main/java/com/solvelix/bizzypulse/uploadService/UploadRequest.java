/*
 * Collects the pieces of one multipart/form-data upload before UploadService.startUpload copies
 * them into an Intent. Files are kept as four parallel lists and form fields as two, matched by
 * index, and the notification, user agent, click intent and retry settings ride along as plain
 * fields. The package-private fields are read directly by UploadService, and nothing is sent until
 * startUpload is called.
 */
package com.solvelix.bizzypulse.uploadService;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * A multipart/form-data upload for UploadService: the files and form parameters to POST to a URL,
 * under an id that comes back in every status broadcast, with its notification texts.
 */
public class UploadRequest {
    /**
     * Used by startUpload both to build the Intent and to start the service.
     */
    final Context context;
    final String uploadId;
    final String url;
    /**
     * Parallel with the three lists below: entry i of each describes the same file, and
     * addFileToUpload is the only place here that adds to them, one entry each.
     */
    final ArrayList<String> filePaths = new ArrayList<String>();
    final ArrayList<String> fileParamNames = new ArrayList<String>();
    final ArrayList<String> fileNames = new ArrayList<String>();
    final ArrayList<String> fileContentTypes = new ArrayList<String>();
    /**
     * Parallel with paramValues; entry i of each forms one form field.
     */
    final ArrayList<String> paramNames = new ArrayList<String>();
    final ArrayList<String> paramValues = new ArrayList<String>();
    /**
     * These stay 0, null or false until setNotificationConfig is called, and startUpload copies
     * them into the Intent as they are.
     */
    int notificationIcon;
    String notificationTitle;
    String notificationMessage;
    String notificationCompleted;
    String notificationError;
    boolean autoClearOnSuccess;
    String customUserAgent;
    Intent notificationClickIntent;
    /**
     * Retries after the first failed attempt: 0, the default, means a single attempt.
     */
    int maxRetries;

    public UploadRequest(Context context, String uploadId, String url) {
        this.context = context;
        this.uploadId = uploadId;
        this.url = url;
    }

    public void addFileToUpload(String path, String parameterName, String fileName, String contentType) {
        filePaths.add(path);
        fileParamNames.add(parameterName);
        fileNames.add(fileName);
        fileContentTypes.add(contentType);
    }

    public void addParameter(String name, String value) {
        paramNames.add(name);
        paramValues.add(value);
    }

    public void setNotificationConfig(int iconResourceId, String title, String message, String completed,
                                      String error, boolean autoClearOnSuccess) {
        notificationIcon = iconResourceId;
        notificationTitle = title;
        notificationMessage = message;
        notificationCompleted = completed;
        notificationError = error;
        this.autoClearOnSuccess = autoClearOnSuccess;
    }

    public void setCustomUserAgent(String customUserAgent) {
        this.customUserAgent = customUserAgent;
    }

    public void setNotificationClickIntent(Intent intent) {
        notificationClickIntent = intent;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
