/*
 * Copies the records, total, current page and size out of a MyBatis-Plus IPage into a serializable
 * result; the page count is not stored, so a caller derives it, for example total 23 with pageSize
 * 10 gives 3 pages.
 */
package com.branovik.gateway.query;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果：当前页数据及总数
 */
public class PageList<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<T> rows;
    private final long total;
    private final long page;
    private final long pageSize;

    public PageList(IPage<T> iPage) {
        this.rows = iPage.getRecords();
        this.total = iPage.getTotal();
        this.page = iPage.getCurrent();
        this.pageSize = iPage.getSize();
    }

    public List<T> getRows() {
        return rows;
    }

    public long getTotal() {
        return total;
    }

    public long getPage() {
        return page;
    }

    public long getPageSize() {
        return pageSize;
    }
}
