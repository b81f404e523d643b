/*
 * Base for request tasks: a subclass stores the server JSON with setResult, and isOk and getMsg
 * read its type and msg fields.
 */
package com.torrito.zyybd.net;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

/**
 * 接口请求的异步任务, 保存服务端返回的json
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected JSONObject result;

    public void setResult(JSONObject result) {
        this.result = result;
    }

    /**
     * 服务端返回 type 为 "1" 表示成功
     */
    public boolean isOk() {
        return result != null && "1".equals(result.getString("type"));
    }

    /**
     * 服务端返回的提示信息, 没有则为网络异常
     */
    public String getMsg() {
        // Falls back to Net.ERROR_MSG when no result is stored.
        if (result != null && result.getString("msg") != null) {
            return result.getString("msg");
        }
        return Net.ERROR_MSG;
    }
}
