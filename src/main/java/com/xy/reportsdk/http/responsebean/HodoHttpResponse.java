/*
 * Combines a status line, a header group and an optional body entity into one response, which
 * BasicNetwork reads for the status, the headers and the content.
 */
package com.xy.reportsdk.http.responsebean;

/**
 * Reseponse处理实体类
 * 1.状态行
 * 2.实体
 * 3.响应头
 */
public class HodoHttpResponse {

    private HodoStatusLine mStatusLine;
    private HodoHeaderGroup mHeaderGroup;
    private HodoHeader mHodoHeader;
    private HodoHttpEntity mHttpEntity;
    /**
     * Copied from the status line at construction so that getStatusLine can rebuild a status line
     * from it.
     */
    private int code;

    /**
     * The status line must not be null, because its code is read at once.
     */
    public HodoHttpResponse(HodoStatusLine statusLine){
        this.mStatusLine = statusLine;
        this.code = mStatusLine.getStatusCode();
        //初始化协议头部
        mHeaderGroup = new HodoHeaderGroup();
    }


    /**
     * Stores one header apart from the group, so getAllHeaders does not return it.
     */
    public void setHeader(HodoHeader header) {
        this.mHodoHeader = header;
    }

    public void addHeader(HodoHeader header) {
        this.mHeaderGroup.addHeader(header);
    }

    /**
     * 获取状态行，为空时按状态码创建
     */
    public HodoStatusLine getStatusLine() {
        if(mStatusLine == null){
            mStatusLine = new HodoStatusLine(code);
        }
        return mStatusLine;
    }

    /**
     * 获取实体内容
     */
    public HodoHttpEntity getEntity() {
        return mHttpEntity;
    }

    public void setEntity(HodoHttpEntity httpEntity) {
        this.mHttpEntity = httpEntity;
    }

    /**
     * 获取返回头部内容
     * @return
     */
    public HodoHeader[] getAllHeaders() {
        return mHeaderGroup.getAllHeaders();
    }

}
