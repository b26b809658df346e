/*
 * Fetches images over HTTP on the TaskManager and hands them back as 80x80 bitmaps. downloadBitmap
 * wraps the URL and callback in an ImageDownloadTask and submits it. The task decodes the
 * response, shrinks it with scaleBitmap, reports through BitmapCallback.onLoaded or onFailed, and
 * then removes itself from TaskManager.
 */
package com.weldania.smsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.weldania.smsdk.manager.TaskManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapHelper {
    /**
     * 把 Bitmap 缩放为 80x80
     *
     * @param bitmap  原图
     * @param recycle 是否回收原图
     * @return 缩放后的 Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthSr = 80;
        int heightSr = 80;
        // Each axis gets its own factor, so the aspect ratio is not kept: a 160x40 image gives
        // factors 0.5 and 2.0 and ends up 80x80.
        float wS = widthSr / (float) width;
        float hS = heightSr / (float) height;
        Matrix matrix = new Matrix();
        matrix.postScale(wS, hS);
        // The true flag turns on filtering while resampling.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (recycle) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    public static void downloadBitmap(final String imageUrl, BitmapCallback listener) {
        ImageDownloadTask callTask = new ImageDownloadTask(imageUrl, listener);
        TaskManager.getInstance().execute(callTask);
    }

    static class ImageDownloadTask implements Runnable {

        private String imageUrl;
        private BitmapCallback listener;

        public ImageDownloadTask(String url, BitmapCallback listener) {
            this.imageUrl = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A malformed URL is reported through onFailed, and the task removes itself from
            // TaskManager before returning, as it does at the end of a normal run.
            URL myFileUrl = null;
            try {
                myFileUrl = new URL(imageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e);
                }
                TaskManager.getInstance().remove(this);
                return;
            }
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // decodeStream gives null for data it cannot decode; turning that into an
                // IOException sends it down the same onFailed path as network errors.
                if (bitmap == null) {
                    throw new IOException("Unable to decode image");
                }
                // Passing false leaves the decoded full-size bitmap unrecycled; only the scaled
                // copy reaches the listener.
                bitmap = scaleBitmap(bitmap, false);
                if (listener != null) {
                    listener.onLoaded(bitmap);
                }
                is.close();
            } catch (IOException e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
                e.printStackTrace();
            } finally {
                IoUtils.close(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            TaskManager.getInstance().remove(this);
        }
    }


}
