/*
 * Holds a response body stream, its length and optional Content-Type and Content-Encoding headers,
 * filled in by setters and read through getContent and getContentLength.
 */
package com.xy.reportsdk.http.responsebean;

import java.io.InputStream;

public class HodoHttpEntity {

    private InputStream content;
    /**
     * Stays 0 until setContentLength is called.
     */
    private long length;
    private HodoHeader contentType;
    private HodoHeader contentEncoding;

    public void setContentType(final HodoHeader contentType) {
        this.contentType = contentType;
    }

    public void setContent(final InputStream content) {
        this.content = content;
    }

    public void setContentEncoding(final HodoHeader contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    /**
     * A null string clears the encoding; any other value is wrapped in a header named
     * Content-Encoding, and the String form of setContentType below works the same way with
     * Content-Type.
     */
    public void setContentEncoding(final String contentEncoding) {
        setContentEncoding(contentEncoding != null ?
                new HodoHeader("Content-Encoding", contentEncoding) : null);
    }

    public void setContentType(final String contentType) {
        setContentType(contentType != null ?
                new HodoHeader("Content-Type", contentType) : null);
    }


    public void setContentLength(final long len) {
        this.length=len;
    }

    public InputStream getContent() {return this.content;}
    public long getContentLength() {return this.length;}
}
