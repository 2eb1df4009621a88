package com.cylarel.gch.entity;

/**
 * 工程认领人
 */
public class ClaimEntity {


    /**
     * 用户ID
     */
    public String userId;

    /**
     * 用户姓名
     */
    public String username;

    /**
     * 用户图像
     */
    public String photo;

    /**
     * 用户所在单位
     */
    public String company;

    /**
     * 用户职位
     */
    public String position;

}
