/*
 * Bundles a PageBean with a QueryWrapper; BaseManagerImpl.query uses both, while queryNoPage reads
 * only the wrapper.
 */
package com.branovik.gateway.query;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

/**
 * 查询条件：分页参数及查询条件
 */
public class QueryFilter<T> {

    private final PageBean pageBean;
    private final QueryWrapper<T> queryWrapper;

    public QueryFilter(PageBean pageBean, QueryWrapper<T> queryWrapper) {
        this.pageBean = pageBean;
        this.queryWrapper = queryWrapper;
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    public QueryWrapper<T> getQueryWrapper() {
        return queryWrapper;
    }
}
