/*
 * Reads response headers for the cache and the body encoding: parseCacheHeaders builds the Entry
 * that RequestQueue stores, and parseCharset picks the charset named in Content-Type.
 */
package com.xy.reportsdk.http.toolbox;

import com.xy.reportsdk.http.Cache;
import com.xy.reportsdk.http.NetworkResponse;
import com.xy.reportsdk.http.responsebean.DateUtils;

import java.util.Map;

public class HttpHeaderParser {

    /**
     * The cache entry for a response, or null when Cache-Control forbids keeping it.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        // With no max-age, maxAge stays 0 and the ttl is the moment of parsing.
        long maxAge = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // A single no-cache or no-store token, anywhere in the list, stops caching the
                // response.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // substring(8) skips "max-age=": "max-age=60" gives 60, so ttl is now plus
                        // 60000 ms. An unreadable number keeps the earlier value.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = DateUtils.parseDate(headers.get("Date"));
        entry.lastModified = DateUtils.parseDate(headers.get("Last-Modified"));
        entry.ttl = System.currentTimeMillis() + maxAge * 1000;
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * The charset of the Content-Type header, UTF-8 when none is given.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Index 0 is the media type: "application/json; charset=utf-8" yields "utf-8" from the
            // second part.
            for (int i = 1; i < params.length; i++) {
                // The split must give exactly a name and a value; a bare "charset" is skipped.
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }
}
