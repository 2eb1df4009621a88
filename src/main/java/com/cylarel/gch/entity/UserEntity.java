/*
 * Parses a user reply into code, errorCode and Data, where Data holds a User whose certification
 * groups six checks: identity, career, job, company, leader and worker. constructFromJson returns
 * null on bad JSON, and emptyUser gives a blank User to callers that need one without parsing. All
 * nested classes are inner rather than static, so outside deserialization each must be created
 * through a UserEntity instance.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

public class UserEntity implements Serializable {

    private static final long serialVersionUID = 240024038459276255L;

    public String errorCode;
    public String code;

    public Data data;

    /**
     * 获取空用户
     */
    public static User emptyUser() {
        // User is an inner class, so a throwaway UserEntity supplies the enclosing instance; the
        // returned User has every field null, certification included.
        return (new UserEntity()).new User();
    }

    /**
     * 从JSON解析用户信息，解析失败返回null
     */
    public static UserEntity constructFromJson(String entityJson) {

        // define the conversion
        Gson gson = new Gson();
        UserEntity dto = null;

        // parse
        try {
            // Gson returns null for null input, and a JsonParseException, which covers malformed
            // syntax, is printed and swallowed, so both cases end with a null result.
            dto = gson.fromJson(entityJson, UserEntity.class);

        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return dto;
    }

    public class User implements Serializable {
        public String id;
        public String mobile;
        public String realname;
        public String nickname;
        public String loginTimes;
        public String createdTime;
        public String photo;
        public String sex;
        public String age;
        public String birthday;
        public String mood;
        public String education;
        public String introduction;
        public String city;
        /**
         * certificationOk is a String kept beside the certification object; nothing here derives
         * it from the six sub-statuses.
         */
        public String certificationOk;
        public Certification certification;
    }

    public class Data implements Serializable {
        public User user;
    }

    /**
     * Each check is its own class. All but Job carry status, image and time, while Job has only
     * name, completeness and status; any of the six can be null when the reply omits it.
     */
    public class Certification implements Serializable {
        public Identity identity;
        public Career career;
        public Job job;
        public Company company;
        public Leader leader;
        public Worker worker;
    }

    /**
     * 身份证认证
     */
    public class Identity implements Serializable {
        public String name;
        public String realname;
        public String idcard;
        public String image;
        public String status;
        public String time;
    }

    /**
     * 职业资格认证
     */
    public class Career implements Serializable {
        public String certificate;
        public String certificateFormat;//读取代码所得名称数据
        public String name;
        public String image;
        public String status;
        public String time;
    }

    /**
     * 就职信息
     */
    public class Job implements Serializable {
        public String name;
        public String completeness;
        public String status;
    }

    /**
     * 公司信息
     */
    public class Company implements Serializable {
        public String name;
        public String company;
        public String shortname;
        public String position;
        public String image;
        public String category;
        public String status;
        public String time;
    }

    /**
     * 施工队长认证
     */
    public class Leader implements Serializable {
        public String name;
        public String leaderYears;
        public String leaderYearsFormat;
        public String leaderPositionFormat;
        public String leaderPosition;
        public String image;
        public String status;
        public String time;
    }

    /**
     * 建筑工人认证
     */
    public class Worker implements Serializable {
        public String name;
        public String workerYears;
        public String workerYearsFormat;
        public String workerType;
        public String workerPosition;
        public String workerTypeFormat;//读取代码所得名称数据
        /**
         * Plural name, unlike the singular Format fields; the JSON key must match it exactly.
         */
        public String workerPositionFormats;
        public String workerPersons;
        public String workerPersonsFormat;
        public String image;
        public String status;
        public String time;
    }
}
