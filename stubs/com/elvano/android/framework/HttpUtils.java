// Stand-in for the maker's Android framework HttpUtils: not the framework. Real HTTP over
// java.net.HttpURLConnection; async requests run on a background thread and call back there.
package com.elvano.android.framework;

import com.alibaba.fastjson.JSON;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.HttpHandler;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest.HttpMethod;
import com.elvano.android.framework.json.JSONObject;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final int connTimeout;
    private int retryTimes = 3;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /** Retries after a transport failure; a status answer is never retried. */
    public HttpUtils configRetryTimes(int count) {
        retryTimes = count;
        return this;
    }

    /** The result type (String, framework JSONObject or File) is the callback's type argument. */
    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return start(method, url, params, resultType(callBack), null, callBack);
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return start(HttpMethod.GET, url, new RequestParams(), File.class, target, callBack);
    }

    /** A body that is not a JSON object gives null when type is JSONObject. */
    public <T> T sendSync(HttpMethod method, String url, RequestParams params, Class<T> type) throws HttpException {
        return type.cast(execute(method, url, params, type, null, retryTimes, null, null));
    }

    @SuppressWarnings("unchecked")
    private <T> HttpHandler<T> start(HttpMethod method, String url, RequestParams params, Class<?> type,
                                     String target, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>();
        int retries = retryTimes;
        EXECUTOR.execute(() -> {
            Object result = null;
            HttpException error = null;
            try {
                result = execute(method, url, params, type, target, retries, handler, callBack);
            } catch (HttpException e) {
                error = e;
            }
            if (handler.isCancelled()) {
                callBack.onCancelled();
            } else if (error != null) {
                callBack.onFailure(error, error.getMessage());
            } else {
                callBack.onSuccess((T) result);
            }
        });
        return handler;
    }

    /** Each retry takes the retry url after the one last tried; with none left, the same url. */
    private Object execute(HttpMethod method, String url, RequestParams params, Class<?> type, String target,
                           int retries, HttpHandler<?> handler, RequestCallBack<?> callBack) throws HttpException {
        List<String> retryUrls = params.getRetryUrls();
        int pos = retryUrls.indexOf(url);
        for (int attempt = 0; ; attempt++) {
            if (callBack != null) {
                callBack.setRequestUrl(url);
            }
            try {
                return attempt(method, url, params, type, target, handler);
            } catch (IOException e) {
                if (attempt >= retries || (handler != null && handler.isCancelled())) {
                    throw new HttpException(e);
                }
                if (pos + 1 < retryUrls.size()) {
                    url = retryUrls.get(++pos);
                }
            }
        }
    }

    private Object attempt(HttpMethod method, String url, RequestParams params, Class<?> type, String target,
                           HttpHandler<?> handler) throws IOException, HttpException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair p : params.getBodyParams()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        boolean get = method == HttpMethod.GET;
        if (get && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (handler != null) {
            handler.setConnection(conn);
        }
        try {
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(connTimeout);
            conn.setRequestMethod(method.name());
            for (NameValuePair h : params.getHeaders()) {
                conn.addRequestProperty(h.getName(), h.getValue());
            }
            if (!get && form.length() > 0) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try (InputStream body = in) {
                if (type == File.class) {
                    File file = new File(target);
                    file.getParentFile().mkdirs();
                    Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return file;
                }
                String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                return type == JSONObject.class ? toJson(text) : text;
            }
        } finally {
            conn.disconnect();
        }
    }

    private static JSONObject toJson(String text) {
        try {
            com.alibaba.fastjson.JSONObject parsed = JSON.parseObject(text);
            return parsed == null ? null : new JSONObject(parsed);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Class<?> resultType(RequestCallBack<?> callBack) {
        Type t = callBack.getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return String.class;
    }
}
