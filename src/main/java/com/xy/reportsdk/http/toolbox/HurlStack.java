/*
 * Sends one request over a fresh connection and wraps the status, body stream, entity metadata and
 * headers in a HodoHttpResponse. Method 1 posts the body; any other method keeps the connection's
 * default GET.
 */
package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.Request;
import com.xy.reportsdk.http.responsebean.HodoHeader;
import com.xy.reportsdk.http.responsebean.HodoHttpEntity;
import com.xy.reportsdk.http.responsebean.HodoHttpResponse;
import com.xy.reportsdk.http.responsebean.HodoStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * An {@link HttpStack} over {@link HttpURLConnection}. Redirects are not followed here:
 * BasicNetwork sets the redirect url and the next call requests it.
 */
public class HurlStack implements HttpStack {

    @Override
    public HodoHttpResponse goRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Connect and read each use the request's timeout, 10 s from DefaultRetryPolicy.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        // additionalHeaders must not be null.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        if (request.getMethod() == 1) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Headers must be set before getOutputStream, which opens the connection; a POST
                // with no body sends no Content-Type.
                connection.addRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
        }

        // getResponseCode waits for the server's reply.
        HodoHttpResponse response = new HodoHttpResponse(new HodoStatusLine(connection.getResponseCode()));
        HodoHttpEntity entity = new HodoHttpEntity();
        InputStream in;
        // getInputStream throws for error statuses such as 404; the error stream, null when the
        // server sent no body, carries that page instead.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        // The stream is handed over unread and unclosed.
        entity.setContent(in);
        // -1 when the length is unknown.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // the status line comes with a null key
            if (header.getKey() != null) {
                // Only the first value is kept, so a header sent twice keeps just its first
                // occurrence.
                response.addHeader(new HodoHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
