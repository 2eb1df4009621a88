/*
 * Friend-application entry pairing the applicant's profile with a nested Asking record of remarks
 * and agreement.
 */
package com.cylarel.gch.entity.message;

/**
 * @function 我的申请
 */
public class FriendAsk {

    public String id;
    public String photo;
    public String nickname;
    public String position;
    public String company;
    public boolean identified;  //　被认证

    public Asking asking;
    /**
     * Non-static inner class with package-private fields.
     */
    class Asking {
        String remarks;     // 留言
        String agreed;      // 同意
    }
}
