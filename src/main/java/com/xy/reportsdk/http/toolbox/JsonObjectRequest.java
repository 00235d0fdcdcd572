package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.HodoError;
import com.xy.reportsdk.http.NetworkResponse;
import com.xy.reportsdk.http.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL, allowing for an
 * optional {@link JSONObject} to be passed in as part of the request body.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    /**
     * Creates a new request.
     *
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request.
     *                      Null is allowed and indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonObjectRequest(String url, JSONObject jsonRequest,
                             Response.SuccessListener<JSONObject> listener, Response.ErrorListener errorListener) {
        // method 0 without a body, method 1 with one
        this(jsonRequest == null ? 0 : 1, url, jsonRequest,
                listener, errorListener);
    }

    /**
     * Creates a new request with an explicit HTTP method to use.
     * A null {@link JSONObject} is allowed and indicates no parameters will be
     * posted along with request.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request.
     *                      Null is allowed and indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.SuccessListener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new HodoError(e));
        } catch (JSONException je) {
            return Response.error(new HodoError(je));
        }
    }
}
