/*
 * Caches the province list, with nested cities, in the local store and fills it lazily from
 * FoundationService. values() returns whatever is stored. When nothing is stored, it starts
 * refresh() on a new thread and returns without waiting, so later calls see the saved rows. of()
 * turns the provinces into CodeItem code/name pairs, and City.of also reads values() to find a
 * province's cities.
 */
package com.cylarel.gch.storage.entity.area;

import android.util.Log;

import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.storage.util.DbUtils;

import io.realm.ProvinceRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区
 */
public class Province extends RealmObject implements ProvinceRealmProxyInterface {
    public static final String LOG_TAG = "===" + Province.class + "===";

    /**
     * Code is the primary key, so each province code is held by one row.
     */
    @PrimaryKey
    public String code;

    @Required
    public String name;

    public RealmList<City> cities;

    /**
     * 返回省份
     */
    public static List<Province> values() {
        RealmResults<Province> entities = DbUtils.query(Province.class);

        // Every call that finds the store empty starts its own refresh thread.
        if (entities == null || entities.isEmpty()) {
            //异步刷新
            refresh();
        }

        return entities;
    }

    /**
     * 刷新
     */
    public static void refresh() {
        // The network fetch and the save both run on this worker thread, not on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FoundationService s = new FoundationService();
                try {
                    List<Province> entities = s.provinces();
                    // A null or empty reply leaves the stored provinces as they are.
                    if (entities != null && !entities.isEmpty()) {
                        DbUtils.save(entities);
                    }
                } catch (BusinessException exp) {
                    Log.w(LOG_TAG, "刷新省,市错误:" + exp);
                }
            }
        }).start();
    }

    /**
     * 返回编码
     */
    public static List<CodeItem> of() {
        List<Province> entities = values();

        List<CodeItem> codes;

        // This is empty on a fresh store, including the call that has just started a refresh.
        if (entities == null || entities.isEmpty()) {
            codes = new ArrayList<CodeItem>();
        } else {
            codes = new ArrayList<CodeItem>();
            for (Province b : entities) {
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
    public RealmList<City> realmGet$cities() {
        return cities;
    }

    @Override
    public void realmSet$cities(RealmList cities) {
        this.cities = cities;
    }
}
