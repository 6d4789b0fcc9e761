// Stand-in for the maker's Android framework RequestParams: not the framework. Body parameters,
// headers and retry urls, each kept in the order added.
package com.elvano.android.framework.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
    private final List<String> retryUrls = new ArrayList<String>();

    /**
     * Values are stored exactly as given, with no encoding and no check for repeated names, so a
     * name added twice is kept twice.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void addRetryUrl(String url) {
        retryUrls.add(url);
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public List<String> getRetryUrls() {
        return retryUrls;
    }

    @Override
    public String toString() {
        return "body=" + bodyParams + " headers=" + headers + " retryUrls=" + retryUrls;
    }
}
