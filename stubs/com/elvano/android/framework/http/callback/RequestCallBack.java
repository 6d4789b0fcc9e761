// Stand-in for the maker's Android framework RequestCallBack: not the framework. Subclasses pick
// the result type through the type argument and may call these through super.
package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

public abstract class RequestCallBack<T> {

    private volatile String requestUrl;

    public void onSuccess(T result) {
    }

    public void onFailure(HttpException error, String msg) {
    }

    public void onCancelled() {
    }

    /** The url last tried. */
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
