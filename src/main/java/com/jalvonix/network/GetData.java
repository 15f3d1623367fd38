/*
 * Downloads the resource at the URL in strings[0] with a GET request and collects the whole body
 * into a byte array. While reading, it publishes percent progress when the server gives a length,
 * and -1 when it does not. The result is either the byte[] body or the caught Exception, so the
 * receiver must check its type.
 */
package com.jalvonix.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetData extends AsyncTask<String,Integer,Object> {
    @Override
    protected Object doInBackground(String... strings) {
        InputStream input = null;
        URL url = null;
        HttpURLConnection conn = null;
        int total;
        int len;
        int length = 0;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Log.i("GetData", strings[0]);
            url = new URL(strings[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET"); // 注意大小写
            conn.setConnectTimeout(3000);// 设置超时的时间
            conn.setReadTimeout(30000);
            total = conn.getContentLength();
            input = conn.getInputStream();
            // getContentLength returns -1 when the length is unknown.
            if (total > 0)
                publishProgress(0);
            else
                // 服务器不支持下载长度
                publishProgress(-1);
            while ((len = input.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                length += len;
                // For example, 512 of 2048 bytes gives 25.
                if (total > 0)
                    publishProgress((int) ((float) length / total * 100));
            }
            return bos.toByteArray();
        } catch (Exception e) {
            // The exception is returned rather than thrown, so the background thread ends normally
            // and the failure reaches the caller as the result object.
            return e;
        } finally {
            try {
                // A failed close is ignored, so the disconnect below still runs.
                if (input != null) input.close();
            } catch (Exception e) {
            }
            if (conn != null) conn.disconnect();
        }
    }
}
