/*
 * Models a resume-completeness reply as a chain of nested objects. RecResumeComplete holds code,
 * message and a RecData; RecData holds a ResumeInfo; ResumeInfo holds name, photo, status and a
 * Completeness; and Completeness holds one BaseInfo per resume section plus a total. Readers walk
 * getData().getResume().getCompleteness() and then a section getter, and any link can be null when
 * the reply omits it, so each step needs a null check. The nested classes are inner, not static,
 * so code outside a deserializer must create them through an enclosing instance.
 */
package com.cylarel.gch.entity;

/**
 * 简历完整度管理
 */
public class RecResumeComplete {
    private RecResumeComplete.RecData data;
    private String code;
    private String message;

    public RecResumeComplete.RecData getData() {
        return data;
    }

    public void setData(RecResumeComplete.RecData data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Score record reused for every section and for the overall total; the same four fields
     * describe each of them.
     */
    public class BaseInfo {
        private String status;
        private String code;
        /**
         * Boxed Integer, so a missing value stays null; auto-unboxing it into an int would throw
         * NullPointerException.
         */
        private Integer completeness;
        private String name;


        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Integer getCompleteness() {
            return completeness;
        }

        public void setCompleteness(Integer completeness) {
            this.completeness = completeness;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

    /**
     * Seven BaseInfo slots: six sections (expect, education, skill, basic, introduction,
     * experience) and total. Nothing in this class computes total from the others.
     */
    public class Completeness {
        private BaseInfo expect;
        private BaseInfo education;
        private BaseInfo total;
        private BaseInfo skill;
        private BaseInfo basic;
        private BaseInfo introduction;
        private BaseInfo experience;

        public RecResumeComplete.BaseInfo getExperience() {
            return experience;
        }

        public void setExperience(RecResumeComplete.BaseInfo experience) {
            this.experience = experience;
        }


        public RecResumeComplete.BaseInfo getTotal() {
            return total;
        }

        public void setTotal(RecResumeComplete.BaseInfo total) {
            this.total = total;
        }

        public RecResumeComplete.BaseInfo getExpect() {
            return expect;
        }

        public void setExpect(RecResumeComplete.BaseInfo expect) {
            this.expect = expect;
        }

        public RecResumeComplete.BaseInfo getSkill() {
            return skill;
        }

        public void setSkill(RecResumeComplete.BaseInfo skill) {
            this.skill = skill;
        }


        public RecResumeComplete.BaseInfo getBasic() {
            return basic;
        }

        public void setBasic(RecResumeComplete.BaseInfo basic) {
            this.basic = basic;
        }

        public RecResumeComplete.BaseInfo getEducation() {
            return education;
        }

        public void setEducation(RecResumeComplete.BaseInfo education) {
            this.education = education;
        }

        public RecResumeComplete.BaseInfo getIntroduction() {
            return introduction;
        }

        public void setIntroduction(RecResumeComplete.BaseInfo introduction) {
            this.introduction = introduction;
        }
    }


    /**
     * Resume summary that wraps the completeness data; status and statusFormat sit side by side as
     * the raw value and its formatted counterpart.
     */
    public class ResumeInfo {
        private RecResumeComplete.Completeness completeness;

        private String realname;
        private String photo;
        private String status;
        private String statusFormat;

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public RecResumeComplete.Completeness getCompleteness() {
            return completeness;
        }


        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }


        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusFormat() {
            return statusFormat;
        }

        public void setStatusFormat(String statusFormat) {
            this.statusFormat = statusFormat;
        }

        /**
         * Setter kept apart from its getter; besides deserialization it is the way to attach a
         * Completeness, and that inner class needs a RecResumeComplete instance to be created.
         */
        public void setCompleteness(RecResumeComplete.Completeness completeness) {
            this.completeness = completeness;
        }
    }

    /**
     * Wrapper matching the data object of the reply; it carries only the resume.
     */
    public class RecData {
        private RecResumeComplete.ResumeInfo resume;

        public RecResumeComplete.ResumeInfo getResume() {
            return resume;
        }

        public void setResume(RecResumeComplete.ResumeInfo resume) {
            this.resume = resume;
        }
    }
}
