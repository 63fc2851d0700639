package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

/** Part of the okhttputils replacement (see OkHttpUtils): a text answer, on the main thread. */
public abstract class StringCallback {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
