/*
 * Circle list query carrying a page number and a type filter.
 */
package com.cylarel.gch.entity.project_circle;

/**
 * @function 圈子列表输出
 */
public class CircleListOut {

    public int page;
    public String type;

}
