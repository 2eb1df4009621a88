package com.cylarel.gch.entity.project_circle;

/**
 * @function 发布工作圈
 */
public class PublishDynamic {

    public String content;   //内容
    public String circleId;  //圈子id
    public String tagz;      // #Tag#
    public String imagez;    // image url,多张#imput#
    /**
     * Unset coordinates stay 0.0, indistinguishable from a real zero.
     */
    public double longitude; //经
    public double latitude;  //纬
    public String address;   //地址文字
}
