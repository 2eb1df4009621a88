/*
 * Builds display records for six certification types and turns a status code into styled text.
 * Each static factory creates a fresh Certificate with fixed code, name, shortname, drawable icon
 * and description, then copies the status from the matching record under user.certification,
 * leaving it null when any link is missing. refresh picks one factory by code string, and
 * certificates runs all six in a fixed order. format is static, so callers pass it a status such
 * as getStatus() together with a Context for resource lookup.
 */
package com.cylarel.gch.entity.certificate;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.user.UserDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 认证类型
 */
public class Certificate implements Serializable {

    private static final long serialVersionUID = -3484448559539004300L;

    /**
     * 认证编码
     */
    private String code;

    /**
     * 认证图标
     */
    private Integer icon;

    /**
     * 描述
     */
    private String description;

    /**
     * 认证名称
     */
    private String name;

    /**
     * 认证简称
     */
    private String shortname;

    /**
     * 认证状态 Y/O/X/N
     */
    private String status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * status stays null when the user has no record for this type, and format renders null as the
     * N text.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Picks one of four string resources and parses it as HTML. Only exact, case-sensitive Y, O
     * and X get their own resource; any other value, including null, lowercase y or an empty
     * string, falls through to the N resource, so format(null, ctx) equals format("N", ctx).
     * Calling equals on the literal keeps a null status from throwing.
     */
    public static Spanned format(String status, Context context) {
        String str;
        if ("Y".equals(status)) {
            str = context.getResources().getString(R.string.certificated_status_Y);
        } else if ("O".equals(status)) {
            str = context.getResources().getString(R.string.certificated_status_O);
        } else if ("X".equals(status)) {
            str = context.getResources().getString(R.string.certificated_status_X);
        } else {
            str = context.getResources().getString(R.string.certificated_status_N);
        }
        // Html.fromHtml turns tags in the resource text into styling rather than literal
        // characters.
        Spanned result  = Html.fromHtml(str);
        return result;
    }

    /**
     * Factory for the identity type, reading user.certification.identity; the other five factories
     * share this shape and differ only in constants and in the record they read.
     */
    static Certificate identity(UserDto user) {
        Certificate certificate = new Certificate();
        certificate.setCode("identity");
        certificate.setName("个人认证");
        // shortname has no setter, so each factory assigns the field directly; it always equals
        // the name.
        certificate.shortname = "个人认证";
        certificate.setIcon(R.drawable.identity);
        // The null chain lets a null user or a user without certification data still produce a
        // record, with status left null.
        if(user!=null && user.certification !=null && user.certification.identity !=null) {
            certificate.setStatus(user.certification.identity.status);
        }
        certificate.setDescription("个人认证是工程汇的基础认证服务，只有通过该认证后，才能进行行业身份认证，获得额外的特权。通过该认证，每天添加人脉的数量将增加到10位，且您将获得“发布/查看二手”、“查看招聘”、“查看招工”等特权。适合所有建筑行业从业人士申请该认证服务。");
        return certificate;
    }

    static Certificate worker(UserDto user) {
        Certificate certificate = new Certificate();
        certificate.setCode("worker");
        certificate.setName("兄弟班组认证");
        certificate.shortname = "兄弟班组认证";
        certificate.setIcon(R.drawable.team);
        if(user!=null && user.certification !=null && user.certification.worker !=null) {
            certificate.setStatus(user.certification.worker.status);
        }
        certificate.setDescription("即小班组，是由2位及以上专业技术工人组成的技术队伍，以小组的形式，完成修建任务,从而获得报酬。通过该认证，将获得向招工方“拨号”以及“发送信息”的特权。该认证适合有务工需求的建筑工人。");
        return certificate;
    }

    static Certificate career(UserDto user) {
        Certificate certificate = new Certificate();
        certificate.setCode("career");
        certificate.setName("执业资格认证");
        certificate.shortname = "执业资格认证";
        certificate.setIcon(R.drawable.certified);
        if(user!=null && user.certification !=null && user.certification.career !=null) {
            certificate.setStatus(user.certification.career.status);
        }
        certificate.setDescription("执业资格，是经过国家相关专业考试合格后，颁发的专业岗位上岗资格证书。通过该认证，将获得向招聘方“投递简历”以及“线上直接沟通”的特权。该项认证适合有求职需求的建筑职场人士。");
        return certificate;
    }

    static Certificate produceCompany(UserDto user) {
        Certificate certificate = new Certificate();
        certificate.setCode("produceCompany");
        certificate.setName("生产厂家认证");
        certificate.shortname = "生产厂家认证";
        certificate.setIcon(R.drawable.manufactor);
        // produce is declared as CertificationDto.Company, so this reads Company.status.
        if(user!=null && user.certification !=null && user.certification.produce !=null) {
            certificate.setStatus(user.certification.produce.status);
        }
        certificate.setDescription("这里的文字描述，后续补充");
        return certificate;
    }

    static Certificate rentcompany(UserDto user) {
        Certificate certificate = new Certificate();
        certificate.setCode("rentcompany");
        certificate.setName("租赁企业认证");
        certificate.shortname = "租赁企业认证";
        certificate.setIcon(R.drawable.lease);
        // Reads user.certification.rent, although the code string is rentcompany.
        if(user!=null && user.certification !=null && user.certification.rent !=null) {
            certificate.setStatus(user.certification.rent.status);
        }
        certificate.setDescription("这里的文字描述，后续补充");
        return certificate;
    }

    static Certificate buildingCompany(UserDto user) {
        Certificate certificate = new Certificate();
        certificate.setCode("buildingCompany");
        certificate.setName("建筑企业认证");
        certificate.shortname = "建筑企业认证";
        certificate.setIcon(R.drawable.building);
        // The building type reads the record stored under company.
        if(user!=null && user.certification !=null && user.certification.company != null) {
            certificate.setStatus(user.certification.company.status);
        }
        certificate.setDescription("通过认证后，您将获得同城二手、工程招工、工程招聘、工程发布、企业入驻等几乎所有额外特权；同时为您点亮企业认证特权图标。");
        return certificate;
    }

    /**
     * Returns a newly built record for one type, matching code exactly against the six factory
     * codes. An unknown or null code returns the blank Certificate created first, with every field
     * null, instead of null; for example refresh(user, "rent") gives that blank record because
     * only "rentcompany" matches.
     */
    public static Certificate refresh(UserDto user, String code) {
        Certificate certificate = new Certificate();
        if("rentcompany".equals(code)) {
            certificate = rentcompany(user);
        } else if("career".equals(code)) {
            certificate = career(user);
        } else if("produceCompany".equals(code)) {
            certificate = produceCompany(user);
        } else if("worker".equals(code)) {
            certificate = worker(user);
        } else if("identity".equals(code)) {
            certificate = identity(user);
        } else if("buildingCompany".equals(code)) {
            certificate = buildingCompany(user);
        }
        return certificate;
    }

    /**
     * Builds all six records from the same user in the order identity, worker, career,
     * produceCompany, rentcompany, buildingCompany; each call returns a new list.
     */
    public static List<Certificate> certificates(UserDto user) {
        List<Certificate> certificates = new ArrayList<>();

        certificates.add(identity(user));
        certificates.add(worker(user));
        certificates.add(career(user));
        certificates.add(produceCompany(user));
        certificates.add(rentcompany(user));
        certificates.add(buildingCompany(user));
        return certificates;
    }

    public String getShortname() {
        return shortname;
    }
}
