package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.NetworkResponse;
import com.xy.reportsdk.http.Request;
import com.xy.reportsdk.http.Response;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {
    private final Response.SuccessListener<String> mSuccessListener;

    /**
     * Creates a new request with the given method.
     *
     * @param method  the request method to use
     * @param url         URL to fetch the string at
     * @param listener    Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequest(int method, String url, Response.SuccessListener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mSuccessListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }


    @Override
    protected void deliverResponse(String response) {
        mSuccessListener.onSuccessResponse(response);
    }
}
