/*
 * Paging parameters added to the base request. Page size defaults to 15 and the page number to 1,
 * and after construction only the page number can be changed.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

/**
 * 分页请求: page为每页条数, curpage为页码(从1开始)
 */
public class PageReq extends BaseReq {
    private int page = 15;
    private int curpage = 1;

    public PageReq() {
        super();
    }

    public PageReq(long t, String token) {
        super(t, token);
    }

    public PageReq(long t, String token, String key) {
        super(t, token, key);
    }

    /**
     * There is no bounds check, so 0 or a negative number is stored as given.
     */
    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    @Override
    public String toString() {
        return "PageReq{" +
                "page=" + page +
                ", curpage=" + curpage +
                "} " + super.toString();
    }
}
