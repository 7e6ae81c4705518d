package com.qualara.mobilesdk.utils;

import android.content.Context;

import java.io.InputStream;

/**
 * Reads the CP id, a number kept as text in a raw resource.
 */
public class CPIDUtils {

    /**
     * @return the number in the raw resource, or 0 if it can't be read or parsed
     */
    public static int getCPID(Context context, int rawResId) {
        int cpid = 0;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(rawResId);
            String content = CommonUtils.convertInputStreamToString(inputStream);
            if (content != null) {
                // The trim drops surrounding whitespace, so "1234\n" gives 1234. Non-numeric text
                // throws, is caught, and leaves 0.
                cpid = Integer.parseInt(content.trim());
            }
        } catch (Exception e) {
            LogUtil.logError("cannot read cpid: " + e.getMessage());
        } finally {
            // Close errors are ignored because the value has already been read.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return cpid;
    }
}
