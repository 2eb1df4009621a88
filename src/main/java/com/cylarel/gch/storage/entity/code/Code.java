package com.cylarel.gch.storage.entity.code;

import com.cylarel.gch.storage.util.DbUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础代码: one dictionary per function, as GET /api/code/android sends it:
 * {code: the function's name (e.g. "GLOBAL_SEX"), name, children: [{code, name}]}.
 * Session Foundations.refreshCodes replaces the stored dictionaries.
 */
public class Code extends RealmObject {
    @PrimaryKey
    public String code;

    public String name;

    public RealmList<CodeItem> children;

    /**
     * 代码功能
     */
    public enum Function {
        COMPANG_CATEGORY,
        GLOBAL_DISTANCE,
        GLOBAL_SEX,
        JOB_CERTIFICATE,
        JOB_EDUCATION,
        JOB_EXPERIENCE,
        JOB_PERSONS,
        JOB_POSITION,
        JOB_SALARY,
        JOB_TAGS,
        LABOUR_AGE,
        LABOUR_EXPERIENCE,
        LABOUR_GROUP_TYPE,
        LABOUR_PERSONS,
        LABOUR_POSITION,
        LABOUR_SALARY_PAID,
        LABOUR_SALARY_PROPORTION,
        LABOUR_SALARY_TYPE,
        LABOUR_SALARY_UNIT,
        POST_TYPE,
        PRODUCE_COMPANG_CATEGORY,
        PROJECT_AREA,
        PROJECT_COMPANY_CATEGORY,
        PROJECT_HEIGHT,
        PROJECT_STRUCTURE,
        PROJECT_TAGS,
        PROJECT_URGENT,
        RECODE_BUILDING_TYPE,
        RECORD_REGION,
        RENT_COMPANG_CATEGORY,
        RESOURCE_TYPE,
        RESUME_DRAWING,
        RESUME_EDUCATION,
        RESUME_EXPERIENCE,
        RESUME_INSTRUMENT,
        RESUME_SOFTWARE,
        RESUME_STANDARD,
        RESUME_WORK_STATUS,
        SECONDHAND_CATEGORY,
        SECONDHAND_NEW_LEVEL,
        SECONDHAND_PRICE_UNIT,
        SECONDHAND_QUANTITY_UNIT,
        TRYOUT_DURATION,
        TRYOUT_SALARY
    }

    /**
     * 返回选项: new copies of the function's stored items, in order; empty when none are stored.
     */
    public static List<CodeItem> children(Function function) {
        Code entity = DbUtils.queryFirst(Code.class, "code", function.name());

        List<CodeItem> items = new ArrayList<>();
        if (entity != null && entity.children != null) {
            for (CodeItem c : entity.children) {
                items.add(new CodeItem(c.realmGet$code(), c.realmGet$name()));
            }
        }
        return items;
    }

    /**
     * 返回选项, led by a "不限" item with an empty code, which stands for no filter.
     */
    public static List<CodeItem> childrenOfExtra(Function function) {
        List<CodeItem> items = children(function);
        items.add(0, new CodeItem("", "不限"));
        return items;
    }
}
