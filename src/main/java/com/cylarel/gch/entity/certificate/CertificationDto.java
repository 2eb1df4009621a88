/*
 * Holds a user's certification records, one nullable nested object per type, each with a status
 * string plus type-specific fields. Certificate's factories read the status from career, company,
 * identity, produce, rent and worker; Certificate builds no record from job.
 */
package com.cylarel.gch.entity.certificate;

public class CertificationDto {

    public Career career;

    public Company company;

    public Identity identity;

    public Job job;

    /**
     * produce and rent are declared with the Company type, so they carry Company's fields rather
     * than those of the nested Produce and Rent classes.
     */
    public Company produce;

    public Company rent;

    public Worker worker;

    public static class Career{

        public String certificate;

        public String certificateFormat;

        public String certificateId;

        public String image;

        public String name;

        /**
         * Each nested status is copied unchanged into Certificate.status and then mapped by
         * Certificate.format, where only Y, O and X are told apart from every other value.
         */
        public String status;
    }

    public static class Company{

        public String category;

        public String categoryFormat;

        public String certificateId;

        public String company;

        public String image;

        public String name;

        public String position;

        public String shortname;

        public String status;
    }

    public static class Identity{

        public String city;

        public String cityFormat;

        public String idcard;

        public String image;

        public String imageBack;

        public String name;

        public String province;

        public String provinceFormat;

        public String realname;

        public String sex;

        public String sexFormat;

        public String status;
    }

    public static class Job{

        /**
         * completeness is a boxed Integer, so it can be null when the value is absent.
         */
        public Integer completeness;

        public String image;

        public String name;

        public String status;
    }

    public static class Produce{

        public String certificateId;

        public String company;

        public String name;

        public String position;

        public String status;

        public String time;
    }

    public static class Rent{

        public String certificateId;

        public String company;

        public String name;

        public String position;

        public String status;

        public String time;
    }

    public static class Worker{
        public String city;

        public String cityFormat;

        public String image;

        public String name;

        public String province;

        public String provinceFormat;

        public String status;

        public String workerPersons;

        public String workerPersonsFormat;

        public String workerPosition;

        public String workerPositionFormat;

        public String workerType;

        public String workerTypeFormat;

        public String workerYears;

        public String workerYearsFormat;

    }

    /**
     * Leader, like Produce and Rent, is the type of no field in CertificationDto.
     */
    public static class Leader{
        public String leaderPosition;

        public String leaderPositionFormat;

        public String leaderYears;

        public String leaderYearsFormat;

        public String name;

        public String image;

        public String status;

    }

}
