/*
 * Subclasses still supply parseNetworkResponse; a parsed result reaches the success listener
 * through deliverResponse on the main thread.
 */
package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.Request;
import com.xy.reportsdk.http.Response;

import java.io.UnsupportedEncodingException;

/**
 * A request whose body, when there is one, is a JSON string sent as UTF-8.
 */
public abstract class JsonRequest<T> extends Request<T> {

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

    private final Response.SuccessListener<T> mListener;
    private final String mRequestBody;

    public JsonRequest(int method, String url, String requestBody,
                       Response.SuccessListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // The success listener must be non-null; the error listener is handled by Request.
        mListener.onSuccessResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body returns null, so HurlStack sends a POST without output or Content-Type.
            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
