/*
 * Aggregates the resume parts shown in one preview: identity fields plus basic, education, skill
 * and expect entities and a list of experiences, each its own entity class.
 */
package com.cylarel.gch.entity;

import java.util.List;

/**
 * 简历预览
 */
public class ResumeViewEntity  {
    /**
     * 姓名
     */
    public String realname;
    /**
     * 简历实体id
     */
    public String entityId;
    /**
     * 头像
     */
    public String photo;
    /**
     * 自我介绍
     */
    public String introduction;
    /**
     * 用户id
     */
    public String userId;
    /**
     * 状态格式化
     */
    public String statusFormat;
    /**
     * 基本信息
     */
    public ResumeBasicInfoEntity basic;
    /**
     * 教育经历
     */
    public ResumeEducationEntity education;
    /**
     * 技能描述
     */
    public ResumeSkillEntity skill;
    /**
     * 工作经历
     */
    public List<ResumeExperienceEntity> experiences;
    /**
     * A single ResumeExpectEntity, whereas experiences is a list of entries.
     */
    public ResumeExpectEntity expect;
}
