package com.cylarel.gch.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品实体类
 */

public class Goods implements Serializable {
    /**
     * Fixed id. Changing it makes earlier serialized Goods unreadable.
     */
    private static final long serialVersionUID = 240024038459276255L;
    public String id;//商品ID
    public String name;//商品名称
    public String title;//商品标题
    public String area;//区域ID
    public String address;//商品地址
    public String developer;//发布者

    public String model;//型号
    public String endDate;//有效期
    public String categoryFormat;//商品类别
    public String quantityFormat;//在售数量
    public String mobile;//联系电话
    public String refreshTimeFormat;//刷新时间


    public String originalPriceFormat; //商品原价
    public String salePriceFormat; //销售价格
    public String salePriceForma;
    public String newLevelFormat; //成色

    public String shipFeeFormat; //邮费
    public String moveFeeFormat; //移动费用

    public String image;//商品图片

    public String views;//浏览数

    public String refreshTime;//刷新时间


    public String contact;//联系人

    public String locationFormat;//商品位置

    /**
     * The coordinates are strings here, unlike the Double fields in BuildingEntity. Parse them
     * before numeric use, because empty or malformed text fails.
     */
    public String longitude;//经度

    public String latitude;//纬度

    public String regionFormat;//区
    public String url;//商品详情
    public String shareUrl;//分享链接
    public String height;
    public String goodsStatusFormat;


    public String descriptions;//描述


    public Boolean favorite;//收藏
    /**
     * Uses BannerEntity.Banner, so each image also carries a title, url and id.
     */
    public ArrayList<BannerEntity.Banner> images;//可以多张


}
