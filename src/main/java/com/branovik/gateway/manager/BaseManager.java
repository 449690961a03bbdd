package com.branovik.gateway.manager;

import com.baomidou.mybatisplus.extension.activerecord.Model;
import com.baomidou.mybatisplus.extension.service.IService;
import com.branovik.gateway.query.PageBean;
import com.branovik.gateway.query.PageList;
import com.branovik.gateway.query.QueryFilter;

import java.io.Serializable;
import java.util.List;

/**
 *
 * <pre>
 * 描述：业务类基类接口
 * </pre>
 */
public interface BaseManager<T extends Model<T>> extends IService<T> {
    /**
     * 获得对象。
     *
     * @param id
     * @return
     */
    T get(Serializable id);

    /**
     * 创建对象。
     *
     * @param entity
     * @return
     */
    void create(T entity);

    /**
     * 更新对象。
     *
     * @param entity
     * @return
     */
    void update(T entity);

    /**
     * 根据主键删除单个或批量删除。
     *
     * @param id
     */
    void remove(Serializable id);

    /**
     * 根据主键删除批量。
     *
     * @param id
     */
    void removeByIds(String... id);

    /**
     * 按查询条件查找。
     *
     * @param queryFilter
     * @return
     */
    PageList<T> query(QueryFilter<T> queryFilter);

    /**
     * 按查询条件查找，不分页
     * @return
     */
    List<T> queryNoPage(QueryFilter<T> queryFilter);

    /**
     * 查询分页数据
     * @param pageBean
     * @return
     */
    PageList<T> page(PageBean pageBean);

    /**
     * 获取所有的列表
     * @return
     */
    List<T> getAll();


}
