/*
 * Sends URL-encoded form POSTs and downloads files over HttpURLConnection. The request entry
 * points build a form string with appendParam, pass it to post and optionally parse the reply with
 * parseJson. Encoding errors, network errors, non-2xx statuses and unparsable bodies are logged
 * and returned as null, not thrown. download streams a URL into the download folder on a new
 * thread and reports percentage progress, then success or failure, through OnDownloadListener.
 * Both paths use the same connect and read timeouts.
 */
package com.torrito.zyybd.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.util.FileUtils;
import com.torrito.zyybd.util.TLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式的http请求与文件下载
 */
public class HttpPostClient {
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final String CHARSET = "UTF-8";

    /**
     * All three methods are called on the download thread; onDownloadSuccess and onDownloadFailed
     * exclude each other.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    /**
     * 以表单提交keys与values(按较短的长度配对), 返回响应内容, 失败返回null
     */
    public static String sendReq(String url, String[] keys, String... values) {
        StringBuilder form = new StringBuilder();
        try {
            // Example: keys {a, b, c} with values {1, 2} gives a=1&b=2, and the extra key is
            // dropped.
            int count = Math.min(keys.length, values.length);
            for (int i = 0; i < count; i++) {
                appendParam(form, keys[i], values[i]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return post(url, form.toString());
    }

    /**
     * 同sendReq, 返回解析后的json, 失败或不是json时返回null
     */
    public static JSONObject sendReqJson(String url, String[] keys, String... values) {
        return parseJson(sendReq(url, keys, values));
    }

    /**
     * 以表单提交map中的参数, 返回解析后的json, 失败或不是json时返回null
     */
    public static JSONObject sendReqJson(String url, Map<String, ?> params) {
        StringBuilder form = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, ?> en : params.entrySet()) {
                    Object value = en.getValue();
                    // Null map values are sent as empty strings and other values through
                    // String.valueOf; a null map posts an empty form.
                    appendParam(form, en.getKey(), value == null ? null : String.valueOf(value));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return parseJson(post(url, form.toString()));
    }

    /**
     * 后台线程下载到下载目录, 回调也在该线程
     */
    public static void download(final String url, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is the last URL path segment, so a later download with the same name
                // truncates and replaces the earlier file.
                File file = new File(FileUtils.getPath(WsApplication.getInstance(), FileUtils.FolderType.DOWNLOAD), getNameFromUrl(url));
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    int code = conn.getResponseCode();
                    // Non-2xx responses are thrown so they take the same cleanup and failure path
                    // as network errors.
                    if (code < 200 || code >= 300) {
                        throw new IOException("download failed, http " + code + ": " + url);
                    }
                    // -1 when the length is unknown, which turns progress reporting off.
                    long total = conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int lastProgress = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Multiplying before dividing keeps whole percents: 8192 of 20000
                            // bytes gives 40. A value is reported only when it changes, so there
                            // are at most 101 calls.
                            int progress = (int) (sum * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    // Closed inside the try, so an error on the final close is reported as a
                    // failure; the second close in finally then has no effect.
                    fos.close();
                } catch (Exception e) {
                    TLog.i("download failed: " + url + " " + e);
                    closeQuietly(fos);
                    // 删除未下载完整的文件
                    file.delete();
                    listener.onDownloadFailed(e);
                    // Returning here keeps onDownloadSuccess from running after a failure.
                    return;
                } finally {
                    closeQuietly(fos);
                    closeQuietly(is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Reached only after the finally block has closed the streams and the connection.
                listener.onDownloadSuccess(file);
            }
        }).start();
    }

    /**
     * url路径的最后一段
     */
    public static String getNameFromUrl(String url) {
        String path = url;
        // 去掉查询串与锚点
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void appendParam(StringBuilder form, String key, String value) throws UnsupportedEncodingException {
        // '&' goes only between pairs; URLEncoder encodes in UTF-8 and writes spaces as '+'.
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, CHARSET)).append('=');
        form.append(URLEncoder.encode(value == null ? "" : value, CHARSET));
    }

    private static String post(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            byte[] data = form.getBytes(CHARSET);
            // The byte count, not the character count, is declared as the length, and the body is
            // streamed without buffering.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                TLog.i("request failed, http " + code + ": " + url);
                return null;
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(readAll(conn.getInputStream()), CHARSET);
        } catch (Exception e) {
            TLog.i("request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }

    /**
     * 读出流的全部字节并关闭流
     */
    public static byte[] readAll(InputStream is) throws IOException {
        // The stream is closed even when a read throws, and the exception still propagates.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }

    private static JSONObject parseJson(String body) {
        if (body == null) {
            return null;
        }
        try {
            // Any exception from parsing is logged and yields null.
            return JSON.parseObject(body);
        } catch (Exception e) {
            TLog.i("not json: " + body);
            return null;
        }
    }

    /**
     * Close errors are only printed, so cleanup never replaces the result or the original
     * exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
