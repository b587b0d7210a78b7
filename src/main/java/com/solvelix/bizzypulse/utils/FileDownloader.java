package com.solvelix.bizzypulse.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file (made or overwritten); true when the whole file came. On failure
 * the error is logged and the partial file is removed.
 */
public class FileDownloader {

    public static boolean downloadFile(String fileUrl, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setConnectTimeout(Constants.TIMEOUT);
            connection.setReadTimeout(Constants.TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.e("Download of " + fileUrl + " answered " + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            DebugLog.e("Download of " + fileUrl + " failed: " + e.getMessage());
            file.delete();
            return false;
        }
    }
}
