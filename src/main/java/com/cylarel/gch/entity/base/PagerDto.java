/*
 * Serializable paging state kept in public int fields for the total count, current page, page size
 * and maximum page count, each zero until assigned.
 */
package com.cylarel.gch.entity.base;

import java.io.Serializable;

public class PagerDto implements Serializable{

    public int counts;

    public int currentPage;

    public int pageSize;

    //最大总页数
    public int pages;

    public PagerDto(){

    }

    /**
     * Sets only currentPage; counts, pageSize and pages stay zero.
     */
    public PagerDto(int currentPage){
        this.currentPage = currentPage;
    }

    @Override
    public String toString() {
        return "PagerDto{" +
                "counts=" + counts +
                ", currentPage=" + currentPage +
                ", pageSize=" + pageSize +
                ", pages=" + pages +
                '}';
    }
}
