/*
 * Request for a circle's introduction by circle id and page number.
 */
package com.cylarel.gch.entity.project_circle;

public class CircleIntroduceOut {

    public String id;
    public int page;

}
