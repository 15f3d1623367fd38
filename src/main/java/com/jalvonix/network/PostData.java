/*
 * Sends a POST to the URL in strings[0], attaching the form or multipart entity stored by a
 * setEntity call made before execution. On status 200 it returns the body decoded as UTF-8. On any
 * other status it returns null, and on an exception it returns the exception's message. A new
 * client is created and shut down on every run.
 */
package com.jalvonix.network;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostData extends AsyncTask<String,Integer,Object> {
    private HttpEntity entity;

    @Override
    protected Object doInBackground(String... strings) {
        String result = null;
        Log.i("PostData", strings[0]);
        //创建一个http客户端
        HttpClient httpClient = new DefaultHttpClient();
        //设置连接网络的最长等待时间（3秒）
        httpClient.getParams().setParameter("http.connection.timeout", 3000);
        HttpPost httpPost = new HttpPost(strings[0]);

        // With no entity set, the POST is sent with no body.
        if (entity != null) {
            httpPost.setEntity(entity);
            Log.i("PostEntity",entity.toString());
        }

        try {
            //发送post请求
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Any non-200 status leaves result null, and getMessage can also be null, so a null
            // result does not on its own tell the two cases apart.
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
            }
        } catch (Exception e) {
            Log.i("doInBackground", String.valueOf(e.getMessage()));
            result = e.getMessage();
        } finally {
            // Running in finally releases the client's connections whether execute succeeded or
            // threw.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Returning this allows chaining, as in new PostData().setEntity(form).execute(url). The two
     * overloads accept only form or multipart entities.
     */
    public PostData setEntity(UrlEncodedFormEntity entity){
        this.entity = entity;
        return this;
    }

    public PostData setEntity(MultipartEntity entity){
        this.entity = entity;
        return this;
    }
}
