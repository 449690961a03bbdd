/*
 * Maps the BaseManager operations onto MyBatis-Plus ServiceImpl calls, so each manager only names
 * its mapper and entity. Paged queries turn PageBean into a MyBatis-Plus Page, run it with or
 * without the filter's QueryWrapper, and wrap the result as a PageList.
 */
package com.branovik.gateway.manager.impl;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.activerecord.Model;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.branovik.gateway.manager.BaseManager;
import com.branovik.gateway.query.PageBean;
import com.branovik.gateway.query.PageList;
import com.branovik.gateway.query.QueryFilter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 *
 * <pre>
 * 描述：业务类基类，基于MyBatis-Plus实现增删改查及分页
 * </pre>
 */
public class BaseManagerImpl<M extends BaseMapper<T>, T extends Model<T>> extends ServiceImpl<M, T> implements BaseManager<T> {

    @Override
    public T get(Serializable id) {
        return getById(id);
    }

    @Override
    public void create(T entity) {
        save(entity);
    }

    @Override
    public void update(T entity) {
        updateById(entity);
    }

    @Override
    public void remove(Serializable id) {
        removeById(id);
    }

    @Override
    public void removeByIds(String... id) {
        // Arrays.asList yields a List, which resolves to ServiceImpl's Collection overload rather
        // than this varargs method, so there is no recursion.
        removeByIds(Arrays.asList(id));
    }

    @Override
    public PageList<T> query(QueryFilter<T> queryFilter) {
        PageBean pageBean = queryFilter.getPageBean();
        // Page numbers are 1-based: page 2 with pageSize 10 skips 10 rows and returns rows 11 to
        // 20, and the total comes from a separate count query.
        return new PageList<>(page(new Page<>(pageBean.getPage(), pageBean.getPageSize()), queryFilter.getQueryWrapper()));
    }

    @Override
    public List<T> queryNoPage(QueryFilter<T> queryFilter) {
        // Returns every matching row; the PageBean in the filter is ignored.
        return list(queryFilter.getQueryWrapper());
    }

    @Override
    public PageList<T> page(PageBean pageBean) {
        return new PageList<>(page(new Page<>(pageBean.getPage(), pageBean.getPageSize())));
    }

    @Override
    public List<T> getAll() {
        return list();
    }
}
