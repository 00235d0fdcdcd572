/*
 * Collects response headers in insertion order, skipping nulls, and hands them out as a new array
 * on each getAllHeaders call.
 */
package com.xy.reportsdk.http.responsebean;

import java.util.ArrayList;
import java.util.List;

public class HodoHeaderGroup {

    private final List<HodoHeader> headers = new ArrayList<HodoHeader>(16);

    public HodoHeaderGroup(){

    }

    /**
     * 将协议头部添加
     * @param header
     */
    public void addHeader(HodoHeader header) {
        if(header == null) return;
        headers.add(header);
    }

    /**
     * 将列表中的头部转换为数组返回
     * @return
     */
    public HodoHeader[] getAllHeaders() {
        return headers.toArray(new HodoHeader[this.headers.size()]);
    }
}
