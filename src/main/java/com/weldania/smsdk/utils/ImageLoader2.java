/*
 * Loads images from HTTPS URLs into ImageViews off the main thread. Each public method wraps its
 * work in a Runnable added to TaskManager, and the Runnable removes itself once it finishes.
 * Decoding happens on the worker, and the view update is posted to the main handler.
 * loadLogoutImage also keeps one cached copy on external storage, keyed by the last URL recorded
 * in preferences, and writes it in a second task. Failures are logged and swallowed, and only
 * setBackgroundImage raises the shared error flag that callers read and clear with takeErrorFlag.
 */
package com.weldania.smsdk.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.manager.TaskManager;

public class ImageLoader2 {
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static ImageLoader2 instance;
    /**
     * Set by a failed background load and cleared by takeErrorFlag; both sides lock on this
     * object.
     */
    private boolean errorFlag = false;

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /**
     * Downloads url and shows it in imageView with no disk or memory cache, so each call fetches
     * again.
     */
    public void loadImage(final ImageView imageView, final String url) {
        class LoadImageTask implements Runnable {
            private InputStream imageStream;

            @Override
            public void run() {
                try {
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(6 * 1000); // 设置连接超时为6秒

                    connection.setDoInput(true);
                    connection.setUseCaches(false); // 不缓存图片

                    imageStream = connection.getInputStream();
                    // decodeStream returns null when the data is not a decodable image, and that
                    // null is then set on the view, leaving it empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                    // 更新UI线程
                    SdkContextUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });

                    // Closing after the post does not affect the view, because the bitmap is
                    // already fully decoded.
                    imageStream.close(); // 关闭输入流
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTraceString(e));
                    try {
                        if (imageStream != null) {
                            imageStream.close(); // 关闭输入流
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // Reached after both the success path and the catch block, so a handled failure
                // still leaves TaskManager.
                TaskManager.getInstance().removeTask(this); // 将当前任务移出任务池
            }
        }

        TaskManager.getInstance().addTask(new LoadImageTask());
    }

    /**
     * Shows the logout image, downloading it only when needed and otherwise reading the copy saved
     * by an earlier call.
     */
    public void loadLogoutImage(final ImageView imageView, final String url) {
        class LogoutImageTask implements Runnable {
            private InputStream imageStream;
            private Bitmap logoutBitmap;
            /**
             * These field initialisers run when the task is constructed on the caller's thread, so
             * the storage state, preferences and cached URL are captured at enqueue time, not when
             * run executes.
             */
            private String storageState = Environment.getExternalStorageState();
            SharedPreferences prefs = AppConfig.getInstance().getPreferences();
            String cachedLogoutUrl = prefs.getString("logout_image", "");
            File logoutImageFile = new File(SdkConstants.sdkStorageDir + "/logoutImage", "logout_image.png");

            @Override
            public void run() {
                try {
                    // Downloads when the URL differs from the one recorded after the last save, or
                    // when the saved file is gone. Example: the same URL with a deleted file still
                    // downloads. A null url throws here and ends in the catch block.
                    if (!url.equals(cachedLogoutUrl) || !logoutImageFile.exists()) {
                        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(6 * 1000); // 设置连接超时为6秒
                        connection.setDoInput(true);
                        connection.setUseCaches(false); // 不缓存图片

                        imageStream = connection.getInputStream();
                        logoutBitmap = BitmapFactory.decodeStream(imageStream);

                        imageStream.close(); // 关闭输入流
                        // 保存图片到本地sd卡
                        saveLogoutImage();
                    } else {
                        try {
                            // decodeFile returns null for an unreadable file rather than throwing,
                            // so a corrupt cached copy shows an empty view.
                            logoutBitmap = BitmapFactory.decodeFile(SdkConstants.sdkStorageDir + "/logoutImage/logout_image.png");
                        } catch (Exception e) {
                            LogUtils.e(LogUtils.getStackTraceString(e));
                        }
                    }

                    // 更新UI线程
                    SdkContextUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(logoutBitmap);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTraceString(e));
                    try {
                        if (imageStream != null) {
                            imageStream.close(); // 关闭输入流
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                TaskManager.getInstance().removeTask(this); // 将当前任务移出任务池
            }

            /**
             * Writes logoutBitmap to disk in a separate TaskManager task so the display is not
             * held up by the write; it relies on logoutBitmap being set before this call.
             */
            private void saveLogoutImage() {
                class SaveLogoutImageTask implements Runnable {
                    @Override
                    public void run() {
                        try {
                            // Writes only when external storage was mounted when the task was
                            // built; otherwise nothing is saved and the URL is not recorded, so
                            // the next call downloads again.
                            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                                //保存图片到本地sd卡
                                File appDir = new File(SdkConstants.sdkStorageDir + "/logoutImage");
                                File file = new File(SdkConstants.sdkStorageDir + "/logoutImage", "logout_image.png");
                                FileOutputStream out = null;
                                try {
                                    appDir.mkdirs();//创建文件夹
                                    file.createNewFile();//创建图片
                                    out = new FileOutputStream(file);
                                    // Encoded as JPEG at full quality, whatever the downloaded
                                    // format was.
                                    logoutBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    LogUtils.e(LogUtils.getStackTraceString(e));
                                    // On a failed write the stream is closed and the partial file
                                    // deleted, so the exists check in run triggers a fresh
                                    // download next time.
                                    IoUtils.close(out);
                                    file.delete();
                                }
                                // Records this URL as the cached one, so together with the file
                                // check a later call with the same URL reads from disk; commit
                                // writes synchronously on this worker thread.
                                prefs.edit().putString("logout_image", url).commit();
                            }
                        } catch (Exception e) {
                            LogUtils.e(LogUtils.getStackTraceString(e));
                        }
                        TaskManager.getInstance().removeTask(this); // 将当前任务移出任务池
                    }
                }

                TaskManager.getInstance().addTask(new SaveLogoutImageTask());
            }
        }

        TaskManager.getInstance().addTask(new LogoutImageTask());
    }

    public void setBackgroundImage(final ImageView imageView, final String url) {
        class BackgroundImageTask implements Runnable {
            private InputStream imageStream;

            @Override
            public void run() {
                try {
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(6 * 1000); // 设置连接超时为6秒

                    connection.setDoInput(true);
                    connection.setUseCaches(false); // 不缓存图片

                    imageStream = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    // The drawable is built on the worker, so only setBackground runs on the main
                    // thread.
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);

                    // 更新UI线程
                    SdkContextUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setBackground(drawable);
                        }
                    });

                    imageStream.close(); // 关闭输入流
                } catch (Exception e) {
                    // Locks the same monitor as the synchronized takeErrorFlag, so a flag set here
                    // is seen by the thread that later reads it.
                    synchronized (ImageLoader2.this) {
                        errorFlag = true;
                    }
                    LogUtils.e(LogUtils.getStackTraceString(e));
                    try {
                        if (imageStream != null) {
                            imageStream.close(); // 关闭输入流
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                TaskManager.getInstance().removeTask(this); // 将当前任务移出任务池
            }
        }

        TaskManager.getInstance().addTask(new BackgroundImageTask());
    }

    // Reports whether a background image load failed since the last call, and clears the flag.
    public synchronized boolean takeErrorFlag() {
        if (errorFlag) {
            errorFlag = false;
            return true;
        } else {
            return false;
        }
    }
}
