/*
 * Uploads one image in the background as a multipart/form-data POST together with the page's
 * parameters. doInBackground writes the form fields, then the image part and the closing boundary,
 * reads the whole response into result, and onPostExecute passes result to callback on the UI
 * thread. When any step fails, the exception is printed and callback receives null.
 */
package com.torrito.zyybd.util;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.net.HttpPostClient;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 图片上传任务: 以 multipart/form-data 提交图片和页面参数, 结果在UI线程交给 callback
 */
public abstract class ImgUploadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Fixed once, when the class loads, and shared by every upload in the process.
     */
    private static final String BOUNDARY = "----ImgUpload" + System.currentTimeMillis();
    private static final String LINE = "\r\n";

    private String url;
    private byte[] image;
    private String params;
    private String result;

    public ImgUploadTask(String url, byte[] image, String params) {
        this.url = url;
        this.image = image;
        this.params = params;
    }

    /**
     * 上传结果(服务器返回的内容), 在UI线程调用
     */
    public abstract void callback(String jsonStr);

    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 页面参数: JSON对象则逐个字段提交, 否则整体作为 params 字段
            Object json = null;
            try {
                json = JSON.parse(params);
            } catch (Exception e) {
                json = null;
            }
            if (json instanceof JSONObject) {
                // Example: {"id":5,"note":null} gives two fields, id with 5 and note with an empty
                // value.
                for (Map.Entry<String, Object> entry : ((JSONObject) json).entrySet()) {
                    writeField(out, entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                }
            } else if (params != null) {
                writeField(out, "params", params);
            }
            // 图片
            out.write(("--" + BOUNDARY + LINE
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"upload.jpg\"" + LINE
                    + "Content-Type: image/jpeg" + LINE + LINE).getBytes("UTF-8"));
            out.write(image);
            // The closing boundary ends with "--" after the last part.
            out.write((LINE + "--" + BOUNDARY + "--" + LINE).getBytes("UTF-8"));
            out.flush();
            out.close();

            // 读取返回内容
            result = new String(HttpPostClient.readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // AsyncTask runs onPostExecute on the UI thread.
        callback(result);
    }

    /**
     * Writes one text part: a boundary line, headers, a blank line, the UTF-8 value and a line
     * break.
     */
    private static void writeField(DataOutputStream out, String name, String value) throws java.io.IOException {
        out.write(("--" + BOUNDARY + LINE
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE).getBytes("UTF-8"));
        out.write(value.getBytes("UTF-8"));
        out.write(LINE.getBytes("UTF-8"));
    }
}
