/*
 * Serializable user profile with identity and contact data, location codes paired with formatted
 * labels, social counters, certification, record links and recent record dynamics. The session is
 * the only private field and is reached through its getter and setter. Every other field is public
 * and is read or written directly.
 */
package com.cylarel.gch.entity.user;

import com.cylarel.gch.entity.certificate.CertificationDto;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.record.RecordDynamic;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class UserDto implements Serializable {

    private String session;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String id;

    public String mobile;

    public String photo;

    public String nickname;

    public String realname;

    public String introduction;

    public String email;

    public String city;

    public String cityFormat;

    public List<Circle> cities;

    public String tagz;

    public String sex;

    public String sexFormat;

    public Date birthday;

    public String stageId;

    /**
     * Boxed Integer, so age can be null when it is absent, unlike the int counters below, which
     * default to 0.
     */
    public Integer age;

    public String address;

    public String followTCircleOk;

    public String followGCircleOk;

    public int follows;

    public int fans;

    public int replys;

    public int tweets;

    public int recordTweets;

    public int stars;

    public String mood;

    public String education;

    public String website;

    public String province;

    public String provinceFormat;

    public String relationship;

    /**
     * tags is a string array, while tagz above is a single string; they are separate fields.
     */
    public String[] tags;

    public boolean hasRecord;
    public String recordId;

    public CertificationDto certification;
    public boolean alreadyInfo;//资料是否完善


    /**
     * recordtweets holds the dynamic items themselves, while recordTweets above is only an int
     * count.
     */
    public List<RecordDynamic> recordtweets;

    public int registerDay;
}
