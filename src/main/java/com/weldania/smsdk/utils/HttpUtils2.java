package com.weldania.smsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.weldania.smsdk.app.MResource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class HttpUtils2 {

    public static String extractJson(String s) {

        return s.substring(s.indexOf("{")).replace("\r\n", "\n");

    }

    private static int progress;

    /**
     * Posts the params and the bitmap (as "avatar_img") as multipart/form-data.
     */
    public static String uploadMultipart(Context context, String url, Map<String, String> params, Bitmap myBitmap, ProgressCallback callback) throws IOException {
        final String NEWLINE = "\r\n";
        final String HYPHEN = "--";
        final String boundary = UUID.randomUUID().toString();
        final String MULTIPART = "multipart/form-data";
        final String CHARSET = "UTF-8";
        URL uri = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        conn.setReadTimeout(10 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", CHARSET);
        conn.setRequestProperty("Content-Type", MULTIPART + ";boundary=" + boundary);
        conn.setRequestProperty("User-Agent", DeviceInfoUtils.getInstance().getDeviceId2());
        StringBuilder mStrBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            mStrBuilder.append(HYPHEN);
            mStrBuilder.append(boundary);
            mStrBuilder.append(NEWLINE);
            mStrBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + NEWLINE);
            mStrBuilder.append("Content-Type: text/plain; charset=" + CHARSET + NEWLINE);
            mStrBuilder.append("Content-Transfer-Encoding: 8bit" + NEWLINE);
            mStrBuilder.append(NEWLINE);

            mStrBuilder.append(entry.getValue());
            mStrBuilder.append(NEWLINE);
        }
        DataOutputStream mOutputStream = new DataOutputStream(conn.getOutputStream());
        try {
            mOutputStream.write(mStrBuilder.toString().getBytes());
            StringBuilder sb = new StringBuilder();
            sb.append(HYPHEN);
            sb.append(boundary);
            sb.append(NEWLINE);
            sb.append("Content-Disposition:form-data; name=\"avatar_img\"" + ";filename=\"filename\"" + NEWLINE);
            sb.append("Content-Type: application/octet-stream" + "; charset=" + CHARSET + NEWLINE);
            sb.append(NEWLINE);
            mOutputStream.write(sb.toString().getBytes());
            mOutputStream.write(bitmapToBytes(myBitmap));
            mOutputStream.write(NEWLINE.getBytes());
            progress = new Random().nextInt(40) + 30;
            String mTips = MResource.getString(context, "x7_update_upload_progress");
            callback.onProgress(mTips + progress + "%");
            byte[] end_data = (HYPHEN + boundary + HYPHEN + NEWLINE).getBytes();
            mOutputStream.write(end_data);
            mOutputStream.flush();
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream mInputStream = conn.getInputStream();
                return readStreamToString(mInputStream);
            } else {
                return "";
            }
        } finally {
            mOutputStream.close();
            conn.disconnect();
        }
    }

    public static byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static String readStreamToString(InputStream mInputStream) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = mInputStream.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            String result = baos.toString();
            mInputStream.close();
            baos.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public interface ProgressCallback {
        void onProgress(String progress);
    }

    public interface ResultCallback {
        void onSuccess(String result);
        void onError(String errorMsg);
    }

}
