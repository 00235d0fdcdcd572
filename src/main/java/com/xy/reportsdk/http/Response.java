/*
 * Outcome of parsing one response: either a result with an optional cache entry, or an error. The
 * private constructor leaves only the two factories, so error is null exactly when success built
 * the response.
 */
package com.xy.reportsdk.http;

public class Response<T> {

    public interface SuccessListener<T> {
        void onSuccessResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(HodoError error);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final HodoError error;

    private Response(T result, Cache.Entry cacheEntry, HodoError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(HodoError error) {
        return new Response<T>(null, null, error);
    }
}
