/*
 * Keeps a per-id read flag in the local Realm store. save writes a PostRead row keyed by id, and
 * isRead looks that row up by its id field.
 */
package com.cylarel.gch.storage.entity;

import com.cylarel.gch.storage.util.DbUtils;

import io.realm.PostReadRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PostRead extends RealmObject implements PostReadRealmProxyInterface {
    @PrimaryKey
    public String id;
    public boolean isRead;

    public String userId;

    public PostRead() {
    }

    public PostRead(String id, boolean isRead) {
        this.id = id;
        this.isRead = isRead;
    }

    /**
     * Returns false both when no row has this id and when the stored flag is false, so callers
     * cannot tell the two cases apart.
     */
    public static boolean isRead(String id) {
        PostRead entity = DbUtils.queryFirst(PostRead.class, "id", id);
        return entity != null && entity.realmGet$isRead();
    }

    /**
     * The new row carries only id and flag; userId stays null because neither constructor sets it.
     */
    public static void save(String id, boolean isRead) {
        PostRead entity = new PostRead(id, isRead);
        DbUtils.save(entity);
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public boolean realmGet$isRead() {
        return isRead;
    }

    @Override
    public void realmSet$isRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
