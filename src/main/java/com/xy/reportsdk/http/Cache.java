/*
 * Key-value store for responses; an Entry holds the body, ETag, server and modification times,
 * expiry time and headers.
 */
package com.xy.reportsdk.http;

import java.util.Map;

public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        public long ttl;
        public Map<String, String> responseHeaders;
    }
}
