/*
 * Serializable shop record whose public fields are mostly Strings, including sales, opening hours
 * and shipping amounts; each shipping value is paired with a formatted text.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

//商铺信息

public class Shop implements Serializable{
	/**
	 * 公司创建店铺的信息
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;//店铺名称
	public String code;
	public String userId;
	public String mobile;//店铺电话
	public String telephone;//负责人电话
	public String realname;
	public String username;
	public String company;//店铺公司名称
	public String companyPosition;//店铺负责人岗位
	public String position;
	public String address;//店铺地址
	public String distance;//距离
	public String openFrom;//营业开始时间
	public String openTo;//营业结束时间
	/**
	 * openTime is a separate field; nothing here builds it from openFrom and openTo, so the three
	 * can differ.
	 */
	public String openTime;//营业时间
	public String image;
	public String images;
	public String photo;
	public String description;//描述
	/**
	 * score and itemCount are primitives, so an absent value reads as zero rather than null.
	 */
	public double score;//评分
	public String notice;//发布通知
	public String goods;//商铺商品分类
	public String sales;//销量
	public String status;//状态
	public String closed;//是否休息
	public long itemCount;
	public String communityId;
	public String communityName;
	public String shipStart;
	public String shipStartFormat;
	public String shipCharge;
	public String shipChargeFormat;
	public String shipFree;
	public String shipFreeFormat;


}
