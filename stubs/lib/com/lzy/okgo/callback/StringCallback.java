// Stand-in for OkGo's StringCallback (com.lzy.okgo, not served): receives a request's body as a
// string. BaseRequest calls every method on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    /** Before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Upload progress: bytes sent, bytes in all, their ratio, and bytes per second. */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    /** A failed or cancelled call (response null), or a reply that is not 2xx (e null). */
    public void onError(Call call, Response response, Exception e) {
    }
}
