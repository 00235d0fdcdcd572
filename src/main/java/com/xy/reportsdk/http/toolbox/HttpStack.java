package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.Request;
import com.xy.reportsdk.http.responsebean.HodoHttpResponse;

import java.io.IOException;
import java.util.Map;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request           the request to perform.
     * @param additionalHeaders additional headers to be sent together with {@link Request#getHeaders()}
     * @return the HTTP response
     */
    HodoHttpResponse goRequest(Request<?> request, Map<String, String> additionalHeaders)
        throws IOException;
}
