/*
 * Describes one sort of a search: the field to sort on and its direction, with an optional nested
 * sort builder.
 */
package com.quavoto.es.entity;

import org.elasticsearch.search.sort.NestedSortBuilder;

/**
 * One sort: the field, which may read "geo:<field>" or "nested:<path>.<leaf>", and "asc" or "desc".
 */
public class SortModel {

    /**
     * In the tests, "geo:location" ascending, after a geo term centred at 31.2,121.4, orders hits
     * nearest first, and "nested:goods.price" sorts on the price inside the goods items.
     */
    private String sortField;
    private String sortBy;
    private NestedSortBuilder nestedSort;

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public NestedSortBuilder getNestedSort() {
        return nestedSort;
    }

    public void setNestedSort(NestedSortBuilder nestedSort) {
        this.nestedSort = nestedSort;
    }
}
