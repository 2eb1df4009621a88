/*
 * Serializable circle category holding its code, name, total and member circles.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;
import java.util.List;

/**
 * @function 圈子类型
 */
public class CircleType implements Serializable {

    public String code;                 // 类型编码
    public String name;                 // 类型名称
    /**
     * Stored separately and not computed from the size of circles.
     */
    public int total;             // 类总数
    public List<Circle> circles;      // 类的圈子

}
