/*
 * Sends a request through an HttpStack and turns the reply into a NetworkResponse, after adding
 * conditional headers from the request's cache entry and reducing the reply's headers to a
 * case-insensitive map. A 304 is answered from that cache entry and a 2xx returns at once, while
 * 301 and 302 store the Location as the redirect URL and loop. Other codes throw HodoError. An
 * IOException after a response loops again unless the retry policy throws, and one before any
 * response becomes NoConnectionError.
 */
package com.xy.reportsdk.http.toolbox;

import android.os.SystemClock;

import com.alteto.reportsdk.util.Logger;
import com.xy.reportsdk.http.Cache;
import com.xy.reportsdk.http.HodoError;
import com.xy.reportsdk.http.INetwork;
import com.xy.reportsdk.http.NetworkResponse;
import com.xy.reportsdk.http.NoConnectionError;
import com.xy.reportsdk.http.Request;
import com.xy.reportsdk.http.RetryPolicy;
import com.xy.reportsdk.http.responsebean.DateUtils;
import com.xy.reportsdk.http.responsebean.HodoHeader;
import com.xy.reportsdk.http.responsebean.HodoHttpEntity;
import com.xy.reportsdk.http.responsebean.HodoHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BasicNetwork implements INetwork {

    protected final HttpStack mHttpStack;
    protected final ByteArrayPool mPool;
    /**
     * Byte capacity given to the ByteArrayPool by the one-argument constructor: 1024*4 = 4096.
     */
    private static int DEFAULT_POOL_SIZE = 1024*4;

    public BasicNetwork(HttpStack httpStack){
        this(httpStack,new ByteArrayPool(DEFAULT_POOL_SIZE));
    }

    public BasicNetwork(HttpStack httpStack,ByteArrayPool pool){
        mHttpStack = httpStack;
        mPool = pool;
    }

    /**
     * Each pass sends one request, and every returned NetworkResponse reports the time since
     * requestStart, so retries and redirects add to it.
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws HodoError {
        long requestStart = SystemClock.elapsedRealtime();

        Logger.log(BasicNetwork.class,"statusCode是多少："+requestStart);
        // The loop runs again when the retry policy returns without throwing after an
        // IOException, or to follow a redirect; any other status is an error.
        while (true) {
            HodoHttpResponse httpResponse = null;
            try{
                // Rebuilt on every pass, so a retry or redirect sends the conditional headers
                // again from the current cache entry.
                HashMap<String,String> headers = new HashMap<>();
                addCacheHeaders(headers,request.getCacheEntry());
                httpResponse = mHttpStack.goRequest(request,headers);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Map<String,String> responseHeaders = convertHeaders(httpResponse.getAllHeaders());
                Logger.log(BasicNetwork.class,"statusCode是多少："+statusCode);
                // A 304 carries no body, so the data comes from the cache entry and the response
                // is flagged as not modified.
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Cache.Entry entry = request.getCacheEntry();
                    // With no cache entry there is nothing to serve, so this 304 returns null data
                    // along with the new headers.
                    if (entry == null) {
                        return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null,
                                responseHeaders, true,
                                SystemClock.elapsedRealtime() - requestStart);
                    }

                    entry.responseHeaders.putAll(responseHeaders);//对于缓存进行更新操作
                    return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, entry.data,
                            entry.responseHeaders, true,
                            SystemClock.elapsedRealtime() - requestStart);
                }

                // Handle moved resources
                //这一块是进行的路径的重定向
                if (statusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // The lookup is case-insensitive because convertHeaders builds a TreeMap with
                    // CASE_INSENSITIVE_ORDER; the URL may be null if the header is absent.
                    String newUrl = responseHeaders.get("Location");
                    request.setRedirectUrl(newUrl);
                }


                //对于实体的内容进行转换成byte[]
                byte[] responseContent = new byte[0];
                // The body is read for every status, including redirects and errors, before the
                // status decides what happens next.
                if (httpResponse.getEntity() != null) {
                    responseContent = entityToBytes(httpResponse.getEntity());
                } else {
                    // Add 0 byte response as a way of honestly representing
                    // a no-content request.
                   responseContent = new byte[0];
                }

                // Only 2xx codes return here; a redirect leaves the try block and the loop
                // requests the new url, every other code is thrown as an error.
                if(statusCode >= 200 && statusCode <= 299){
                    return new NetworkResponse(statusCode, responseContent, responseHeaders, false,
                            SystemClock.elapsedRealtime() - requestStart);
                }
                if (statusCode != HttpURLConnection.HTTP_MOVED_PERM
                        && statusCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                    throw new HodoError();
                }
            } catch(IOException e){
                String message = e.getMessage();
                Logger.log(BasicNetwork.class,"发生异常信息："+message);
                // A non-null response means the server answered before the failure, so this counts
                // as a retryable network error, and if the retry policy does not throw, the while
                // loop sends the request again.
                if(httpResponse != null){
                    attemptRetryOnException("network",request,new HodoError());
                }else{
                    // No response at all means the connection failed, and this case is not
                    // retried.
                    throw new NoConnectionError();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the entity stream into a byte array through a buffer taken from the pool with size
     * 1024, into an output stream sized from the content length; the finally block returns the
     * buffer and closes that stream whether reading succeeds or fails.
     */
    private byte[] entityToBytes(HodoHttpEntity entity) throws IOException, HodoError {
        PoolingByteArrayOutputStream bytes =
                new PoolingByteArrayOutputStream(mPool, (int) entity.getContentLength());
        byte[] buffer = null;
        try{
            InputStream in = entity.getContent();
            if(in == null){
                throw new HodoError();
            }
            buffer = mPool.getBuf(1024);
            int count;
            while((count = in.read(buffer)) != -1){   //对于缓存区中的数据进行byte的转换
                bytes.write(buffer,0,count);
            }
            in.close();

            //对于缓存区中的数据的转换
            return bytes.toByteArray();
        } catch (HodoError hodoError) {
            hodoError.printStackTrace();
            throw hodoError;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                mPool.returnBuf(buffer);
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对于返回头部的键值对进行转换存储
     * @param headers
     * @return
     */
    private Map<String,String> convertHeaders(HodoHeader[] headers){
        // When two headers match ignoring case, put keeps the later value, so the last one in the
        // array wins.
        Map<String,String> result = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
        for(int i = 0; i < headers.length; i++){
            result.put(headers[i].getKey(),headers[i].getValue());
        }
        return result;
    }

    /**
     * Adds If-None-Match only when the entry has an etag, but sends If-Modified-Since for every
     * entry, using lastModified when it is 0 or more and serverDate otherwise; for example,
     * lastModified -1 falls back to serverDate.
     */
    private void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
        if(entry != null){
            if (entry.etag != null) {
                headers.put("If-None-Match", entry.etag);//用于文件服务缓存过期判断的依据
            }
            //If-Modified-Since  记录文件最后修改时间
            headers.put("If-Modified-Since",DateUtils.formatDate(entry.lastModified >= 0 ? new Date(entry.lastModified) : new Date(entry.serverDate)));
        }
    }

    /**
     * Returning normally lets performRequest loop again, while a HodoError thrown by the policy's
     * retry call propagates out of performRequest.
     */
    private void attemptRetryOnException(String logPrefix,Request<?> request, HodoError exception) throws HodoError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        retryPolicy.retry(exception);
    }

}
