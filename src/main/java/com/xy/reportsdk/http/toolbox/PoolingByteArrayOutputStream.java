package com.xy.reportsdk.http.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link java.io.ByteArrayOutputStream} that uses a pool of byte[] buffers instead
 * of always allocating them fresh, saving on heap churn.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    /**
     * If the {@link #PoolingByteArrayOutputStream(ByteArrayPool)} constructor is called, this
     * is the default size to which the underlying byte array is initialized.
     */
    private static final int DEFAULT_SIZE = 256;

    /**
     * The buffer pool to get and return buffers from.
     */
    private final ByteArrayPool mPool;

    /**
     * Constructs a new {@link PoolingByteArrayOutputStream} with a default size. If more bytes
     * are written to this instance, the buffer will grow by 2.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_SIZE);
    }

    /**
     * Constructs a new {@link PoolingByteArrayOutputStream} with the specified size. If more bytes
     * are written to this instance, the buffer will grow by 2.
     *
     * @param size initial size for the underlying byte array; at least {@link #DEFAULT_SIZE}
     *             is used.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.mPool = pool;
        buf = this.mPool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public void close() throws IOException {
        mPool.returnBuf(buf);
        buf = null;
        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        mPool.returnBuf(buf);
        super.finalize();
    }

    /**
     * Ensures there is enough space in the buffer for the given number of additional bytes.
     */
    private void expand(int i) {
        /* Can we put it in our buffer? */
        if (count + i <= buf.length) {
            return;
        }
        byte[] newbuf = mPool.getBuf((count + i) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);
        mPool.returnBuf(buf);
        buf = newbuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        expand(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        expand(1);
        super.write(oneByte);
    }
}
