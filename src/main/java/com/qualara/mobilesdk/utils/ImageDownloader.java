package com.qualara.mobilesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads images off the UI thread into image views.
 */
public class ImageDownloader {

    /**
     * The context is not kept: each download gets its own.
     */
    public ImageDownloader(Context context) {
    }

    /**
     * Downloads (or takes from the cache) the image at url and sets it on the view; any failure
     * leaves the view as it is.
     */
    public void download(Context context, String url, ImageView imageView) {
        // The task gets the application context, which outlives any activity passed in.
        CommonUtils.executeAsyTask(new BitmapTask(context.getApplicationContext(), imageView), url);
    }

    private static class BitmapTask extends AsyncTask<String, Void, Bitmap> {
        private final Context mContext;
        private final ImageView mImageView;

        BitmapTask(Context context, ImageView imageView) {
            mContext = context;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            try {
                // Caches the file first, then decodes it from disk. An empty path or a thrown
                // error gives null.
                String localPath = ImageUtils.cachePublicImage(mContext, url, null, null);
                if (!TextUtils.isEmpty(localPath)) {
                    // decodeFile returns null for a file it can't decode, which also leaves the
                    // view unchanged.
                    return BitmapFactory.decodeFile(localPath);
                }
            } catch (Exception e) {
                LogUtil.logError("cannot load image " + url + ": " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread, so the view can be set directly here.
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
