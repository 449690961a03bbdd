/*
 * Holds a 1-based page number and a page size, defaulting to page 1 of 10 rows; there are no
 * setters and no checks, so zero or negative values pass through to the query unchanged.
 */
package com.branovik.gateway.query;

import java.io.Serializable;

/**
 * 分页参数：页码从1开始
 */
public class PageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long page = 1;
    private long pageSize = 10;

    public PageBean() {
    }

    public PageBean(long page, long pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public long getPage() {
        return page;
    }

    public long getPageSize() {
        return pageSize;
    }
}
