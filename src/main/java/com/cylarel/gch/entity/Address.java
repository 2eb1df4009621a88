/*
 * Serializable user address record; communityName starts as an empty string, while every other
 * field starts as null.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

/**
 * 用户地址对象
 */
public class Address implements Serializable {
    public static final long serialVersionUID = 240024038459276255L;

    public String address;//地址


    public String city;//城市
    public String communityId;//小区ID
    //小区名称
    public String communityName = "";
    public String favorite;//收藏数量
    public String id;
    public String mobile;//手机
    public String name;
    public String receiver;//收件人
    public String userId;//用户ID


}
