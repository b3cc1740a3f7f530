/*
 * Carries one page of search hits together with the counts needed for paging. In the search test,
 * 3 hits with a size of 2 give a total of 3 and pages of 2, while list holds only the first 2
 * hits.
 */
package com.quavoto.es.entity;

import java.util.List;

/**
 * One page of search results with the total number of hits and of pages.
 */
public class PackPage<T> {

    private Integer page;
    private Integer size;
    private Integer pages;
    /**
     * Counts every match of the query, not just the entries in list.
     */
    private Long total;
    private List<T> list;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
