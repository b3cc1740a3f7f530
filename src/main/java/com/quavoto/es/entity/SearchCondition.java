/*
 * Holds the inputs of one search against index, which are turned into a query by the search
 * service. An empty searchTermList makes both search and countDataByCond answer null, as the tests
 * show.
 */
package com.quavoto.es.entity;

import java.util.List;

/**
 * A search of one index: free text, term lists, sorts, the page and the fields to return.
 */
public class SearchCondition {

    private String index;
    private String text;
    /**
     * Each inner list is one group of terms; with the groups "type is x or y" and "nickName is not
     * c", only documents that satisfy both groups come back.
     */
    private List<List<SearchTerm>> searchTermList;
    private List<SortModel> sortModelList;
    /**
     * 1-based.
     */
    private Integer page;
    /**
     * Hits per page; page 2 with a size of 1 yields the second hit in sort order.
     */
    private Integer size;
    /**
     * Field names separated by commas.
     */
    private String returnFields;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<List<SearchTerm>> getSearchTermList() {
        return searchTermList;
    }

    public void setSearchTermList(List<List<SearchTerm>> searchTermList) {
        this.searchTermList = searchTermList;
    }

    public List<SortModel> getSortModelList() {
        return sortModelList;
    }

    public void setSortModelList(List<SortModel> sortModelList) {
        this.sortModelList = sortModelList;
    }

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

    public String getReturnFields() {
        return returnFields;
    }

    public void setReturnFields(String returnFields) {
        this.returnFields = returnFields;
    }
}
