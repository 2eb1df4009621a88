/*
 * Flattens a CertificationDto into a map of form fields for submission. of() copies exactly one
 * certification section into the flat fields of a fresh instance. map() then collects every
 * non-null field by reflection, so each key is a Java field name and only filled fields are sent.
 */
package com.cylarel.gch.api.certificate;

import com.cylarel.gch.entity.certificate.CertificationDto;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CertificationPostDto {

    public String certificateType;
    public String realname;
    public String idcard;
    public String idimage;
    public String idimageBack;
    public String idcardProvince;
    public String idcardCity;
    public String idcardSex;

    public String career;
    public String careerImage;
    public String careerCertificateId;


    public String company;
    public String companyCategory;
    public String companyPosition;
    public String companyImage;
    public String companyCertificateId;

    public String workerimage;

    public String workerPosition;
    public String workerYears;
    public String workerType;
    public String workerPersons;
    public String workerProvince;
    public String workerCity;
    /**
     * of() never fills this field or the leader fields and certificateId below, so they are absent
     * from its map.
     */
    public String companyShortName;

    public String leaderImage;
    public String leaderPosition;
    public String leaderYears;
    public String certificateId;

    /**
     * A null argument returns an empty map rather than failing.
     */
    public static Map<String, Object> of(CertificationDto certificationDto) {
        CertificationPostDto dto = new CertificationPostDto();
        if (certificationDto == null) {
            return new HashMap<>();
        }

        // The sections are checked in a fixed order: identity, career, company, produce, rent,
        // worker. Only the first non-null one is copied, so if identity and career are both set,
        // only identity is sent. If none is set, certificateType stays null and the map comes back
        // empty.
        if (certificationDto.identity != null) {
            dto.certificateType = "IDCARD";
            dto.realname = certificationDto.identity.realname;
            dto.idcard = certificationDto.identity.idcard;
            dto.idimage = certificationDto.identity.image;
            dto.idimageBack = certificationDto.identity.imageBack;
            dto.idcardProvince = certificationDto.identity.province;
            dto.idcardCity = certificationDto.identity.city;
            dto.idcardSex = certificationDto.identity.sex;
        } else if (certificationDto.career != null) {
            dto.certificateType = "CAREER";
            dto.career = certificationDto.career.certificate;
            dto.careerImage = certificationDto.career.image;
            dto.careerCertificateId = certificationDto.career.certificateId;
        } else if (certificationDto.company != null) {
            dto.certificateType = "COMPANY";
            dto.company = certificationDto.company.company;
            dto.companyCategory = certificationDto.company.category;
            dto.companyPosition = certificationDto.company.position;
            dto.companyImage = certificationDto.company.image;
            dto.companyCertificateId = certificationDto.company.certificateId;
        } else if (certificationDto.produce != null) {
            dto.certificateType = "PRODUCE";
            dto.company = certificationDto.produce.company;
            dto.companyCategory = certificationDto.produce.category;
            dto.companyPosition = certificationDto.produce.position;
            dto.companyImage = certificationDto.produce.image;
            dto.companyCertificateId = certificationDto.produce.certificateId;
        } else if (certificationDto.rent != null) {
            dto.certificateType = "RENT";
            dto.company = certificationDto.rent.company;
            dto.companyCategory = certificationDto.rent.category;
            dto.companyPosition = certificationDto.rent.position;
            dto.companyImage = certificationDto.rent.image;
            dto.companyCertificateId = certificationDto.rent.certificateId;
        } else if (certificationDto.worker != null) {
            dto.certificateType = "WORKER";
            dto.workerimage = certificationDto.worker.image;
            dto.workerPosition = certificationDto.worker.workerPosition;
            dto.workerYears = certificationDto.worker.workerYears;
            dto.workerType = certificationDto.worker.workerType;
            dto.workerPersons = certificationDto.worker.workerPersons;
            dto.workerProvince = certificationDto.worker.province;
            dto.workerCity = certificationDto.worker.city;
        }
        // For example, an identity with realname "A" and idcard "B" and nothing else set gives
        // {certificateType=IDCARD, realname=A, idcard=B}, in HashMap order, which is unspecified.
        return map(dto);
    }

    /**
     * The instance must not be null, since getClass() is called on it directly.
     */
    public static Map<String, Object> map(Object instance) {
        Map<String, Object> result = new HashMap<>();
        Class<?> aClass = instance.getClass();
        // getDeclaredFields covers only the fields of the runtime class itself, not inherited
        // ones. Static fields would be included too.
        Field[] declaredFields = aClass.getDeclaredFields();
        try {
            for (Field declaredField : declaredFields) {
                declaredField.setAccessible(true);
                Object o = declaredField.get(instance);
                // Null values are dropped, so an empty map is returned when no field is filled.
                if (o != null) {
                    result.put(declaredField.getName(), o);
                }
            }
        } catch (IllegalAccessException e) {
        }

        return result;
    }
}
