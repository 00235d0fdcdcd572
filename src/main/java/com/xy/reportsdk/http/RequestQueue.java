/*
 * Runs each request through cache lookup, network call, parsing and cache store, then posts the
 * result or error to the main thread. start launches the worker; until it runs, add only enqueues.
 * The network call and parsing both happen on the worker thread.
 */
package com.xy.reportsdk.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One worker thread takes the requests in order; results and errors are delivered on the main
 * looper.
 */
public class RequestQueue {

    private final Cache mCache;
    private final INetwork mNetwork;
    private final BlockingQueue<Request<?>> mQueue = new LinkedBlockingQueue<Request<?>>();
    /**
     * Bound to the main looper, so posted deliveries run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(Cache cache, INetwork network) {
        mCache = cache;
        mNetwork = network;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // take blocks while the queue is empty; an interrupt ends the worker.
                        process(mQueue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    public <T> Request<T> add(Request<T> request) {
        mQueue.add(request);
        return request;
    }

    private <T> void process(final Request<T> request) {
        // Looks up the entry under the original url and attaches it, null on a miss, before the
        // network call.
        request.setCacheEntry(mCache.get(request.getCacheKey()));
        try {
            final Response<T> response = request.parseNetworkResponse(mNetwork.performRequest(request));
            // A parse failure is thrown so it takes the same error path as a network failure.
            if (response.error != null) {
                throw response.error;
            }
            // A null entry, as for no-cache or no-store, leaves the cache untouched.
            if (response.cacheEntry != null) {
                mCache.put(request.getCacheKey(), response.cacheEntry);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.deliverResponse(response.result);
                }
            });
        } catch (final HodoError error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.deliverError(error);
                }
            });
        }
    }
}
