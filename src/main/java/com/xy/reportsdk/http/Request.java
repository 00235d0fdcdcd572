/*
 * Base for one HTTP request, holding method, url, an optional redirect url, the cached entry and a
 * retry policy. RequestQueue sets the cache entry, the network sends the request,
 * parseNetworkResponse turns the answer into a Response on the worker thread, and deliverResponse
 * or deliverError then runs on the main looper.
 */
package com.xy.reportsdk.http;

/**
 * method 0 is GET, 1 is POST.
 */
public abstract class Request<T> {

    private final int mMethod;
    private final String mUrl;
    private String mRedirectUrl;
    private final Response.ErrorListener mErrorListener;
    private Cache.Entry mCacheEntry;
    /**
     * One policy per request, so retry counts are never shared.
     */
    private final DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    /**
     * The redirect url once one is set, else the original url.
     */
    public String getUrl() {
        return mRedirectUrl != null ? mRedirectUrl : mUrl;
    }

    /**
     * The original url, so a redirect does not change where the response is cached.
     */
    public String getCacheKey() {
        return mUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }

    public Cache.Entry getCacheEntry() {
        return mCacheEntry;
    }

    public void setCacheEntry(Cache.Entry entry) {
        mCacheEntry = entry;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public int getTimeoutMs() {
        return mRetryPolicy.getTimeoutMs();
    }

    /**
     * No body by default; HurlStack then writes nothing even for POST.
     */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(HodoError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
