/*
 * Each helper gets a Realm instance from realm() and runs one query or one write transaction on
 * it. The helper that writes or reads a single copy then closes the instance in a finally block.
 * Writes go through executeTransaction, so a copy or delete that throws is rolled back and the
 * stored data stays as it was. queryFirst detaches its match before closing. The two query methods
 * keep the instance open, because their results read through it.
 */
package com.cylarel.gch.storage.util;

import com.cylarel.gch.ShopApp;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

/**
 * 本地存储: keeps the storage entities in Realm, in the app's files, and finds them by class or by one
 * field's value. Safe to call from any thread.
 */
public class DbUtils {

    /**
     * Realm.init runs on every call with the application context, so callers need no earlier setup
     * step. Each getDefaultInstance call hands out an instance that has to be closed again.
     */
    private static Realm realm() {
        Realm.init(ShopApp.GLOBAL_CONTEXT);
        return Realm.getDefaultInstance();
    }

    /**
     * 查询全部
     */
    public static <E extends RealmObject> RealmResults<E> query(Class<E> clazz) {
        Realm realm = realm();
        // The instance stays open on success because the returned RealmResults are live and read
        // through it. It is closed only when building the query throws.
        try {
            return realm.where(clazz).findAll();
        } catch (RuntimeException e) {
            realm.close();
            throw e;
        }
    }

    /**
     * 按字段查询
     */
    public static <E extends RealmObject> RealmResults<E> query(Class<E> clazz, String field, String value) {
        Realm realm = realm();
        // Same rule as the unfiltered query: the instance is closed only on failure. A field name
        // that the class does not have makes Realm throw, and this path handles that case.
        try {
            return realm.where(clazz).equalTo(field, value).findAll();
        } catch (RuntimeException e) {
            realm.close();
            throw e;
        }
    }

    /**
     * 按字段查询第一条, null when none matches
     */
    public static <E extends RealmObject> E queryFirst(Class<E> clazz, String field, String value) {
        Realm realm = realm();
        try {
            E result = realm.where(clazz).equalTo(field, value).findFirst();
            // Copies the match out of Realm because the finally block closes the instance, and a
            // managed object can no longer be read after that.
            return result == null ? null : realm.copyFromRealm(result);
        } finally {
            realm.close();
        }
    }

    /**
     * 保存, replacing the stored entity with the same primary key
     */
    public static void save(final RealmObject entity) {
        Realm realm = realm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // copyToRealmOrUpdate requires a primary key on the entity's class. A stored
                    // row with the same key is overwritten rather than duplicated.
                    realm.copyToRealmOrUpdate(entity);
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * 批量保存, replacing the stored entities with the same primary keys
     */
    public static void save(final List<? extends RealmObject> entities) {
        Realm realm = realm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The whole list is written in one transaction, so either every entity is
                    // stored or, on an exception, none is.
                    realm.copyToRealmOrUpdate(entities);
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * 删除全部
     */
    public static void delete(final Class<? extends RealmObject> clazz) {
        Realm realm = realm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Removes every stored object of the class at once. An empty class is left
                    // empty without error.
                    realm.delete(clazz);
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * 按字段删除
     */
    public static void delete(final Class<? extends RealmObject> clazz, final String field, final String value) {
        Realm realm = realm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Only rows whose field equals the value exactly are removed. No match deletes
                    // nothing.
                    realm.where(clazz).equalTo(field, value).findAll().deleteAllFromRealm();
                }
            });
        } finally {
            realm.close();
        }
    }
}
