/*
 * Stores a district's code and name, and maps a list of districts into CodeItem code/name pairs in
 * the same way City does for cities.
 */
package com.cylarel.gch.storage.entity.area;

import com.cylarel.gch.storage.entity.code.CodeItem;

import io.realm.DistrictRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区
 */
public class District extends RealmObject implements DistrictRealmProxyInterface {
    @Required
    public String code;

    @Required
    public String name;

    /**
     * 返回编码
     */
    public static List<CodeItem> of(List<District> entities) {
        List<CodeItem> codes;

        // Null or empty input yields an empty list, so a city's unset districts list can be passed
        // straight in.
        if (entities == null || entities.isEmpty()) {
            codes = new ArrayList<CodeItem>();
        } else {
            codes = new ArrayList<CodeItem>();
            // Copies only code and name into each new CodeItem and keeps the input order.
            for (District b : entities) {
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
}
