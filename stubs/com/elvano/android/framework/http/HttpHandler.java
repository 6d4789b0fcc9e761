// Stand-in for the maker's Android framework HttpHandler: not the framework. Cancels a request
// that HttpUtils runs; its callback then gets onCancelled instead of a result.
package com.elvano.android.framework.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Called by HttpUtils for each attempt, so that cancel can break it off. */
    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
        if (cancelled) {
            connection.disconnect();
        }
    }
}
