/*
 * Holds a city's code, name and district list, and turns cities into CodeItem code/name pairs.
 * of(provinceCode) starts from the stored City rows. When Province.values() holds a province whose
 * code equals provinceCode, it switches to that province's own city list. Each chosen city is then
 * copied into a new CodeItem.
 */
package com.cylarel.gch.storage.entity.area;

import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.storage.util.DbUtils;

import io.realm.CityRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区
 */
public class City extends RealmObject implements CityRealmProxyInterface {
    /**
     * Built by concatenating the Class object, whose toString prefixes "class ", so the tag reads
     * ===class com.cylarel.gch.storage.entity.area.City===.
     */
    public static final String LOG_TAG = "===" + City.class + "===";

    @Required
    public String code;

    @Required
    public String name;

    public RealmList<District> districts;

    /**
     * 返回城市
     */
    public static List<City> values(String provinceCode) {
        RealmResults<City> entities = DbUtils.query(City.class);

        if (entities != null && entities.isEmpty()) {
        }

        return entities;
    }

    /**
     * 刷新
     */
    public static void refresh() {

    }

    /**
     * 返回编码
     */
    public static List<CodeItem> of(String provinceCode) {
        // This list is kept only if no stored province matches provinceCode below.
        List<City> entities = values(provinceCode);

        // On an empty store Province.values() starts a background refresh and returns no
        // provinces, so the loop finds nothing and the list above is used.
        List<Province> provinceEntities = Province.values();

        // 优先使用所属省份下的城市
        for (int i = 0; i < provinceEntities.size(); i++) {
            // A null provinceCode never matches, because equals is called on the stored code.
            if (provinceEntities.get(i).realmGet$code().equals(provinceCode)) {
                entities = provinceEntities.get(i).realmGet$cities();
                break;
            }
        }

        List<CodeItem> codes;

        // Null or empty input gives an empty list, never null.
        if (entities == null || entities.isEmpty()) {
            codes = new ArrayList<CodeItem>();
        } else {
            codes = new ArrayList<CodeItem>();
            // Each CodeItem gets only the code and name, in source order; the city's districts are
            // not carried over.
            for (City b : entities) {
                CodeItem c = new CodeItem();
                c.realmSet$code(b.realmGet$code());
                c.realmSet$name(b.realmGet$name());
                codes.add(c);
            }
        }

        return codes;
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public RealmList realmGet$districts() {
        return districts;
    }

    @Override
    public void realmSet$districts(RealmList districts) {
        this.districts = districts;
    }
}
