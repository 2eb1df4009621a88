/*
 * Maps each resume delivery state to the one-letter code returned by getCode; all four codes are
 * distinct.
 */
package com.cylarel.gch.entity;

/**
 * 简历投递状态
 */
public enum  ResumeStatus {
    DELIVERYSUCCESS("N"),//投递成功
    INTERVIEW("P"),//邀请面试
    UNFIT("X"),//不合适自己
    READ("Y");//已被查看

    ResumeStatus(String c){
        code=c;
    }

    private String code;

    public String getCode() {
        return code;
    }
}
