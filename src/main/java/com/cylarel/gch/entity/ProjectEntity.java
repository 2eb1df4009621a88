/*
 * Value object whose public fields are turned into form entries by the favourite and report
 * services. The entityType field carries a letter from Type, and reason is filled only through the
 * three-argument constructor. Type and ActionType each map one kind of object or action to a
 * one-letter code.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

/**
 * 收藏或举报的对象：按字段名作为表单提交
 */
public class ProjectEntity implements Serializable {

    /**
     * 对对象的操作
     */
    public enum ActionType {
        /** 收藏/取消收藏 */
        FAVORITY("F"),
        /** 举报 */
        ACCUSATIONA("A");

        /**
         * The one-letter code sent to the server for this action.
         */
        private final String code;

        ActionType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 对象类型，即提交的 entityType
     */
    public enum Type {
        /** 工程 */
        PROJECT("B"),
        /** 二手 */
        OLD("G"),
        /** 工地招工 */
        JOB("L"),
        /** 招聘 */
        WORK("J"),
        /** 动态 */
        DYNAMIC("T"),
        /** 头条 */
        NEW("N"),
        /** 用户 */
        USER("U");

        /**
         * The letter sent as entityType; for example, JOB.getCode() returns "L".
         */
        private final String code;

        Type(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * These are public, so their names become the submitted keys when the object is converted to a
     * map.
     */
    public String entityId;
    public String entityType;
    /** 举报原因 */
    public String reason;

    /**
     * The reason field stays null here.
     */
    public ProjectEntity(String entityId, String entityType) {
        this.entityId = entityId;
        this.entityType = entityType;
    }

    /**
     * Chains to the two-argument constructor first, then adds the reason.
     */
    public ProjectEntity(String entityId, String entityType, String reason) {
        this(entityId, entityType);
        this.reason = reason;
    }
}
