/*
 * Sends HTTP requests through the framework HttpUtils and turns every outcome into an
 * org.json.JSONObject: either the parsed server reply, or a synthetic object with a negative
 * "status" and a "msg". Asynchronous send overloads deliver that object to an
 * IHttpRequestJsonCallBack; sendSync overloads return it. Overloads taking one URL set the retry
 * count to defaultRetryTimes, while those taking an array register every URL as a retry URL, send
 * to the first and set the retry count to urls.length - 1. Status -100 marks a null or non-JSON
 * reply, -101 a failed request, and -102 a missing client in the asynchronous path. The
 * asynchronous path also records its latest request in mHandler and tempUrl, which cancelHttp and
 * failure messages read.
 */
package com.elvano.push.util;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.HttpHandler;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.push.common.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;

public class UpushHttpApi
{
    private static final String TAG = "UpushHttpApi";

    /**
     * Built once in the constructor and shared by every send; each send sets the retry count again
     * just before sending, so no call relies on the count left by an earlier one.
     */
    private HttpUtils mHttpUtils = null;
    /**
     * Handle of the most recent asynchronous send only; sendSync never sets it, and each new send
     * replaces it, so cancelHttp reaches just the latest asynchronous request.
     */
    private HttpHandler<JSONObject> mHandler = null;
    /**
     * Description of the latest asynchronous request, appended to the msg of -101 failures. The
     * callbacks read this field when they run, so if another send starts on this instance before
     * an earlier one fails, the earlier failure carries the later request's text.
     */
    private String tempUrl = null;
    /**
     * Read only by the constructor, so changing it afterwards does not alter the existing
     * HttpUtils.
     */
    private int mHttpTimeOut = 10000;
    /**
     * Retry count for the single-URL overloads; the array overloads derive theirs from the array
     * length.
     */
    private int defaultRetryTimes = 0;

    public UpushHttpApi()
    {
        mHttpUtils = new HttpUtils(mHttpTimeOut);
    }

    /**
     * Passes null extraParams, so only the given headers are added to the request.
     */
    public void send(UpushHttpMethod method, String url,
                     Map<String, String> headers,
                     IHttpRequestJsonCallBack callBack)
    {
        send(method, url, null, headers, callBack);
    }

    public void send(UpushHttpMethod method, String[] urls,
                     Map<String, String> headers,
                     IHttpRequestJsonCallBack callBack)
    {
        send(method, urls, null, headers, callBack);
    }

    /**
     * Same delegation for the blocking path: null extraParams, headers only.
     */
    public org.json.JSONObject sendSync(UpushHttpMethod method, String url,
                                        Map<String, String> headers)
    {
        return sendSync(method, url, null, headers);
    }

    public org.json.JSONObject sendSync(UpushHttpMethod method, String[] urls,
                                        Map<String, String> headers)
    {
        return sendSync(method, urls, null, headers);
    }

    /**
     * Builds the headers, logs and records the request, then hands it to HttpUtils with a callback
     * that converts the framework reply into an org.json.JSONObject before passing it on. The -102
     * branch instead calls callBack directly on the calling thread before returning.
     */
    public void send(UpushHttpMethod method, String url,
                     Map<String, String> extraParams,
                     Map<String, String> headers,
                     final IHttpRequestJsonCallBack callBack)
    {
        // One RequestParams serves as both the request payload and the text logged in each
        // callback, so it is final for the anonymous class to capture.
        final RequestParams requestParamsForLog = new RequestParams();
        generateParams(requestParamsForLog, method, extraParams, headers);
        LogUtils.print("url=" + url + " requestParams:"
                       + requestParamsForLog.toString());

        // Stored before sending because onFailure appends it to the error message.
        tempUrl = "url=" + url + " requestParams:"
                  + requestParamsForLog.toString();
        mHttpUtils.configRetryTimes(defaultRetryTimes);
        // When mHttpUtils is null, the else branch below answers with status -102 and msg
        // HTTP_NOT_INIT instead of sending.
        if (mHttpUtils != null)
            mHandler = mHttpUtils.send(method.toHttpMethod(), url,
                                       requestParamsForLog,
                                       new RequestCallBack<JSONObject>() {

                                           @Override
                                           public void onCancelled()
                                           {
                                               // Only the superclass runs here; callBack is not
                                               // invoked, so a cancelled request produces no result
                                               // for the caller.
                                               super.onCancelled();
                                           }

                                           @Override
                                           public void onSuccess(JSONObject responseInfo)
                                           {
                                               LogUtils.print("lastUrl="
                                                                      + getRequestUrl()
                                                                      + " requestParamsForLog:"
                                                                      + requestParamsForLog.toString());
                                               org.json.JSONObject responseObject = null;

                                               // A null reply is reported as status -100 so the
                                               // callback still receives an object rather than
                                               // null.
                                               if (responseInfo == null)
                                               {
                                                   LogUtils.print("response=null");
                                                   try
                                                   {

                                                       responseObject = new org.json.JSONObject();
                                                       responseObject.put("status",
                                                                          -100);
                                                       responseObject.put("msg",
                                                                          "HTTP_RETURN_NOT_JSON_EMPTY_RESPONE");

                                                       LogUtils.print(responseObject.toString());
                                                   }
                                                   catch (JSONException e)
                                                   {
                                                       e.printStackTrace();
                                                   }

                                               }
                                               else
                                               {
                                                   LogUtils.print(responseInfo.toString());
                                                   try
                                                   {
                                                       // Converts the framework JSONObject to org.json by
                                                       // printing and reparsing its text. When that text
                                                       // does not parse, the catch below substitutes the
                                                       // same -100 object used for a null reply, so the two
                                                       // cases share one status and msg.
                                                       responseObject = new org.json.JSONObject(responseInfo.toString());
                                                   }
                                                   catch (JSONException e)
                                                   {
                                                       responseObject = null;
                                                       try
                                                       {

                                                           responseObject = new org.json.JSONObject();
                                                           responseObject.put("status",
                                                                              -100);
                                                           responseObject.put("msg",
                                                                              "HTTP_RETURN_NOT_JSON_EMPTY_RESPONE");

                                                           LogUtils.print(responseObject.toString());
                                                       }
                                                       catch (JSONException e2)
                                                       {
                                                           e2.printStackTrace();
                                                       }
                                                       e.printStackTrace();
                                                   }

                                               }
                                               // Reached from both success branches, with
                                               // responseObject holding either the parsed reply or
                                               // a -100 object.
                                               if (callBack != null)
                                                   callBack.callBack(responseObject);
                                           }

                                           @Override
                                           public void onFailure(HttpException error,
                                                                 String msg)
                                           {
                                               LogUtils.print("lastUrl="
                                                                      + getRequestUrl()
                                                                      + " requestParamsForLog:"
                                                                      + requestParamsForLog.toString());
                                               try
                                               {
                                                   org.json.JSONObject resposeErrorJson = new org.json.JSONObject();
                                                   resposeErrorJson.put("status",
                                                                        -101);
                                                   // The three parts are joined with no separator. A
                                                   // message "timeout", msg "x" and tempUrl "url=a
                                                   // requestParams:b" give "timeoutxurl=a
                                                   // requestParams:b"; a null getMessage contributes
                                                   // the text "null".
                                                   resposeErrorJson.put("msg",
                                                                        error.getMessage()
                                                                                + msg
                                                                                + tempUrl);
                                                   LogUtils.print(resposeErrorJson.toString());

                                                   if (callBack != null)
                                                       callBack.callBack(resposeErrorJson);
                                               }
                                               catch (JSONException e)
                                               {
                                                   e.printStackTrace();
                                               }
                                               catch (Exception e)
                                               {
                                                   e.printStackTrace();
                                               }
                                           }
                                       });
        else
        {
            // Built and delivered at once, since no request was made.
            try
            {
                org.json.JSONObject resposeErrorJson = new org.json.JSONObject();
                resposeErrorJson.put("status",
                                     -102);
                resposeErrorJson.put("msg", "HTTP_NOT_INIT");
                LogUtils.print(resposeErrorJson.toString());

                if (callBack != null)
                    callBack.callBack(resposeErrorJson);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the single-URL send, except that all URLs are attached as retry URLs and the
     * retry count follows the array length.
     */
    public void send(UpushHttpMethod method, String[] urls,
                     Map<String, String> extraParams,
                     Map<String, String> headers,
                     final IHttpRequestJsonCallBack callBack)
    {
        final RequestParams requestParamsForLog = new RequestParams();
        // Every element, the first included, is registered as a retry URL before the headers are
        // added.
        generateParams(requestParamsForLog, method, extraParams, headers, urls);
        String url = "";
        // The first element is the initial target; an empty array or a null first element leaves
        // url as "".
        if (urls != null && urls.length > 0 && urls[0] != null)
        {
            url = urls[0];
        }
        LogUtils.print("url=" + url + " requestParams:"
                       + requestParamsForLog.toString());

        tempUrl = "url=" + url + " requestParams:"
                  + requestParamsForLog.toString();
        // One retry per URL after the first: three URLs give a retry count of 2, and a single URL
        // gives 0, like the single-URL overloads.
        mHttpUtils.configRetryTimes(urls.length - 1);
        if (mHttpUtils != null)
            mHandler = mHttpUtils.send(method.toHttpMethod(), url,
                                       requestParamsForLog,
                                       new RequestCallBack<JSONObject>() {

                                           @Override
                                           public void onCancelled()
                                           {
                                               super.onCancelled();
                                           }

                                           @Override
                                           public void onSuccess(JSONObject responseInfo)
                                           {
                                               LogUtils.print("lastUrl="
                                                                      + getRequestUrl()
                                                                      + " requestParamsForLog:"
                                                                      + requestParamsForLog.toString());
                                               org.json.JSONObject responseObject = null;

                                               // Null and unparseable replies become -100 exactly
                                               // as in the single-URL send.
                                               if (responseInfo == null)
                                               {
                                                   LogUtils.print("response=null");
                                                   try
                                                   {

                                                       responseObject = new org.json.JSONObject();
                                                       responseObject.put("status",
                                                                          -100);
                                                       responseObject.put("msg",
                                                                          "HTTP_RETURN_NOT_JSON_EMPTY_RESPONE");

                                                       LogUtils.print(responseObject.toString());
                                                   }
                                                   catch (JSONException e)
                                                   {
                                                       e.printStackTrace();
                                                   }

                                               }
                                               else
                                               {
                                                   LogUtils.print(responseInfo.toString());
                                                   try
                                                   {
                                                       responseObject = new org.json.JSONObject(responseInfo.toString());
                                                   }
                                                   catch (JSONException e)
                                                   {
                                                       responseObject = null;
                                                       try
                                                       {

                                                           responseObject = new org.json.JSONObject();
                                                           responseObject.put("status",
                                                                              -100);
                                                           responseObject.put("msg",
                                                                              "HTTP_RETURN_NOT_JSON_EMPTY_RESPONE");

                                                           LogUtils.print(responseObject.toString());
                                                       }
                                                       catch (JSONException e2)
                                                       {
                                                           e2.printStackTrace();
                                                       }
                                                       e.printStackTrace();
                                                   }

                                               }
                                               if (callBack != null)
                                                   callBack.callBack(responseObject);
                                           }

                                           @Override
                                           public void onFailure(HttpException error,
                                                                 String msg)
                                           {
                                               try
                                               {
                                                   LogUtils.print("lastUrl="
                                                                          + getRequestUrl()
                                                                          + " requestParamsForLog:"
                                                                          + requestParamsForLog.toString());
                                                   org.json.JSONObject resposeErrorJson = new org.json.JSONObject();
                                                   resposeErrorJson.put("status",
                                                                        -101);
                                                   resposeErrorJson.put("msg",
                                                                        error.getMessage()
                                                                                + msg
                                                                                + tempUrl);
                                                   LogUtils.print(resposeErrorJson.toString());

                                                   // An exception thrown by callBack is caught by the
                                                   // Exception handler below.
                                                   if (callBack != null)
                                                       callBack.callBack(resposeErrorJson);
                                               }
                                               catch (JSONException e)
                                               {
                                                   e.printStackTrace();
                                               }
                                               catch (Exception e)
                                               {
                                                   e.printStackTrace();
                                               }
                                           }
                                       });
        else
        {
            try
            {
                org.json.JSONObject resposeErrorJson = new org.json.JSONObject();
                resposeErrorJson.put("status",
                                     -102);
                resposeErrorJson.put("msg", "HTTP_NOT_INIT");
                LogUtils.print(resposeErrorJson.toString());

                if (callBack != null)
                    callBack.callBack(resposeErrorJson);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks the calling thread until HttpUtils.sendSync returns, then applies the same
     * normalisation as the callbacks, using -101 and HTTP_ERROR for each failure. It does not
     * touch mHandler or tempUrl, so cancelHttp cannot stop it and it leaves asynchronous failure
     * messages unchanged.
     */
    public org.json.JSONObject sendSync(UpushHttpMethod method, String url,
                                        Map<String, String> extraParams,
                                        Map<String, String> headers)
    {
        RequestParams requestParams = new RequestParams();

        generateParams(requestParams, method, extraParams, headers);
        LogUtils.print("url=" + url + " temp:" + requestParams.toString());

        JSONObject responseInfo = null;

        // With no client the request is skipped and responseInfo stays null, which yields -101
        // here rather than the -102 of the asynchronous path.
        if (mHttpUtils != null)
        {

            mHttpUtils.configRetryTimes(defaultRetryTimes);
            try
            {
                // A thrown HttpException is printed and leaves responseInfo null, taking the same
                // -101 path as a missing client.
                responseInfo = mHttpUtils.sendSync(method.toHttpMethod(), url,
                                                   requestParams,
                                                   JSONObject.class);
            }
            catch (HttpException e)
            {
                e.printStackTrace();
            }
        }

        // The fallback is built as a framework JSONObject, whose put needs no JSONException
        // handling, so it goes through the same text conversion below as a real reply.
        if (responseInfo == null)
        {
            responseInfo = new JSONObject();
            responseInfo.put("status", -101);
            responseInfo.put("msg", "HTTP_ERROR");
        }

        LogUtils.print(responseInfo.toString());
        org.json.JSONObject responseObject = null;
        try
        {
            // Any exception during the reparse, not only JSONException, leaves responseObject null
            // for the check below.
            responseObject = new org.json.JSONObject(responseInfo.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        // Replaces a failed conversion with a fresh -101 object, so a reply whose text will not
        // parse is returned as HTTP_ERROR rather than null.
        if (responseObject == null)
        {
            try
            {
                responseObject = new org.json.JSONObject();

                responseObject.put("status", -101);
                responseObject.put("msg", "HTTP_ERROR");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        return responseObject;
    }

    /**
     * Blocking form of the array send: same URL handling and retry count as the asynchronous array
     * overload, and the same normalisation as the single-URL sendSync.
     */
    public org.json.JSONObject sendSync(UpushHttpMethod method, String[] urls,
                                        Map<String, String> extraParams,
                                        Map<String, String> headers)
    {
        RequestParams requestParams = new RequestParams();

        generateParams(requestParams, method, extraParams, headers, urls);
        String url = "";
        if (urls != null && urls.length > 0 && urls[0] != null)
        {
            url = urls[0];
        }
        LogUtils.print("url=" + url + " temp:" + requestParams.toString());

        JSONObject responseInfo = null;

        if (mHttpUtils != null)
        {
            try
            {
                // Here the retry count is set inside the null check and the try, so it runs only
                // when a client exists.
                mHttpUtils.configRetryTimes(urls.length - 1);
                responseInfo = mHttpUtils.sendSync(method.toHttpMethod(), url,
                                                   requestParams,
                                                   JSONObject.class);
            }
            catch (HttpException e)
            {
                e.printStackTrace();
            }
        }

        if (responseInfo == null)
        {
            responseInfo = new JSONObject();
            responseInfo.put("status", -101);
            responseInfo.put("msg", "HTTP_ERROR");
        }
        LogUtils.print(responseInfo.toString());

        org.json.JSONObject responseObject = null;
        try
        {
            responseObject = new org.json.JSONObject(responseInfo.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        if (responseObject == null)
        {
            try
            {
                responseObject = new org.json.JSONObject();

                responseObject.put("status", -101);
                responseObject.put("msg", "HTTP_ERROR");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        return responseObject;
    }

    /**
     * Cancels only the request held in mHandler and clears it, so a second call does nothing.
     * Since onCancelled does not call callBack, the caller of the cancelled send gets no response.
     */
    public void cancelHttp()
    {
        if (mHandler != null)
        {
            mHandler.cancel();
            mHandler = null;
        }
    }

    /**
     * Retry URLs are added in array order, null elements included, before delegating to the
     * four-argument form for the headers.
     */
    private void generateParams(RequestParams requestParams,
                                UpushHttpMethod method,
                                Map<String, String> extraParams,
                                Map<String, String> headers, String[] urls)
    {
        if (urls != null && urls.length > 0)
        {
            for (int i = 0; i < urls.length; i++)
            {
                requestParams.addRetryUrl(urls[i]);
            }
        }
        generateParams(requestParams, method, extraParams, headers);
    }

    /**
     * extraParams are added before headers, each in its map's own iteration order; a null or empty
     * map adds nothing.
     */
    private void generateParams(RequestParams requestParams,
                                UpushHttpMethod method,
                                Map<String, String> extraParams,
                                Map<String, String> headers)
    {

        // both maps are added, as request headers
        if (extraParams != null && !extraParams.isEmpty())
        {
            for (final String key : extraParams.keySet())
            {
                requestParams.addHeader(key, extraParams.get(key));
            }
        }
        if (headers != null)
        {
            for (final String key : headers.keySet())
            {
                requestParams.addHeader(key, headers.get(key));
            }
        }

    }

    /**
     * Maps each verb one-to-one onto the framework's HttpRequest.HttpMethod, which every send
     * passes to HttpUtils through toHttpMethod.
     */
    public enum UpushHttpMethod
    {
        GET(HttpRequest.HttpMethod.GET),

        POST(HttpRequest.HttpMethod.POST),

        PUT(HttpRequest.HttpMethod.PUT),

        HEAD(HttpRequest.HttpMethod.HEAD),

        MOVE(HttpRequest.HttpMethod.MOVE),

        COPY(HttpRequest.HttpMethod.COPY),

        DELETE(HttpRequest.HttpMethod.DELETE),

        OPTIONS(HttpRequest.HttpMethod.OPTIONS),

        TRACE(HttpRequest.HttpMethod.TRACE),

        CONNECT(HttpRequest.HttpMethod.CONNECT);

        private HttpRequest.HttpMethod method;

        private UpushHttpMethod(final HttpRequest.HttpMethod method)
        {

            this.method = method;
        }

        /**
         * Prints the wrapped framework method's text, so logging a value shows the framework's
         * form of the verb.
         */
        @Override
        public String toString()
        {

            return method.toString();
        }

        public HttpRequest.HttpMethod toHttpMethod()
        {
            return method;
        }
    }
}
