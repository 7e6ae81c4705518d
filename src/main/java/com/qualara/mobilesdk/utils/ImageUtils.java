package com.qualara.mobilesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qualara.mobilesdk.exception.NoNetworkException;
import com.qualara.mobilesdk.exception.NotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads public images into the app cache directory.
 */
public class ImageUtils {
    /**
     * Folder under the cache directory used when none is given.
     */
    private static final String DEFAULT_FOLDER = "images";

    /**
     * Downloads the image at url into cacheDir/folder/fileName, unless that file is already there.
     * A null folder means "images", a null file name the MD5 of the URL.
     *
     * @return the local file path, or null when the download fails for another reason
     * @throws ConnectException   the server can't be reached
     * @throws NoNetworkException no network connection
     * @throws NotFoundException  the server answers 404
     */
    public static String cachePublicImage(Context context, String url, String folder, String fileName)
            throws ConnectException, NoNetworkException, NotFoundException {
        // TextUtils.isEmpty treats "" like null, so an empty folder or file name also falls back
        // to the default.
        if (TextUtils.isEmpty(folder)) {
            folder = DEFAULT_FOLDER;
        }
        if (TextUtils.isEmpty(fileName)) {
            // Deriving the name from the URL maps the same URL to the same file, so a later call
            // finds it cached.
            fileName = CommonUtils.md5(url);
        }
        File dir = new File(context.getCacheDir(), folder);
        File file = new File(dir, fileName);
        // A zero-length file counts as absent and is downloaded again over itself.
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        // The network is checked only after the cache lookup, so cached images are still returned
        // offline.
        if (!CommonUtils.isNetworkConnected(context)) {
            throw new NoNetworkException();
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Constant.CONNECT_TIME_OUT);
            connection.setReadTimeout(Constant.SOCKET_TIME_OUT);
            int responseCode = connection.getResponseCode();
            // A 404 is thrown so callers can tell a missing image apart; other codes only log and
            // return null.
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new NotFoundException();
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtil.logError("cannot download image " + url + ": HTTP " + responseCode);
                return null;
            }
            // The folder is created only after a 200. A failed mkdirs surfaces as the
            // FileOutputStream IOException below.
            dir.mkdirs();
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                os.close();
                is.close();
            }
            return file.getAbsolutePath();
        } catch (ConnectException e) {
            throw e;
        } catch (IOException e) {
            LogUtil.logError("cannot download image " + url + ": " + e.getMessage());
            // This drops a partly written file, so the length check above does not take it for a
            // cached image.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
