/*
 * Immutable name and value of one HTTP header, built by HurlStack from the connection's header
 * fields.
 */
package com.xy.reportsdk.http.responsebean;

public class HodoHeader {

    private final String key;
    private final String value;

    public HodoHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
