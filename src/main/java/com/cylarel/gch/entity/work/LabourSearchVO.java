/*
 * Labour search filters held in one lazily created shared instance, covering group, experience,
 * pay, trade, process, tags, region, proxy, age, distance with coordinates, page and keyword.
 */
package com.cylarel.gch.entity.work;

public class LabourSearchVO {
    public String position;
    public String groupType;//班组类型
    public String groupPersons;//班组人数
    public String experience;//施工经验
    public String salaryType;//工资类型
    public String part;//工种
    public String section;//工序
    public String tags;
    public String salaryPaid;
    public String salaryProportion;


    public String region;
    public String province;

    public String proxy;//代理商
    public String age;//年龄
    public String distance;
    public Double longitude;
    public Double latitude;
    public Integer page;
    public String keyword;

    private LabourSearchVO() {
        super();
    }

    static LabourSearchVO instance = null;

    /**
     * Synchronized lazy creation; all callers share one mutable object, so values set for an
     * earlier search carry into later searches until they are reset.
     */
    public synchronized static LabourSearchVO instance() {
        if (instance == null) {
            instance = new LabourSearchVO();
        }
        return instance;
    }
}
