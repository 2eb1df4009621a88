/*
 * Defines a locally stored news article, keyed by id. It has listing fields (title, image,
 * abstract, comment count and formatted update time) and detail fields (content, owner, raw update
 * time, favourite and star state, view and star counts). values() hands back the stored News rows
 * from DbUtils.query, and the accessor pairs read and write the public fields directly.
 */
package com.cylarel.gch.storage.entity.circle;

import com.cylarel.gch.storage.util.DbUtils;

import io.realm.NewsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;
import java.util.List;

public class News extends RealmObject implements NewsRealmProxyInterface {
    /**
     * 资讯唯一标识
     */
    @PrimaryKey
    public String id;

    /**
     * Fields marked Required must be non-null when a row is saved.
     */
    @Required
    public String title;
    @Required
    public String image;

    @Required
    public String abstracts;
    /**
     * comments is a wrapper Integer, yet it is marked Required, so a null count is refused rather
     * than stored.
     */
    @Required
    public Integer comments;

    @Required
    public String updatedTimeFormat;

    /**
     * favorite is a nullable Boolean and so has a third, unset state, while star is a primitive
     * that defaults to false.
     */
    public Boolean favorite;
    public boolean star;
    /**
     * stars and views are primitives and read 0 until they are set.
     */
    public int stars;

    public String owner;

    public String content;

    /**
     * updatedTime holds the raw time and updatedTimeFormat holds the display text; nothing in this
     * class keeps the two in step.
     */
    public Date updatedTime;

    public int views;


    public static void save(Channel channel) {
        RealmResults<News> res = DbUtils.query(News.class);
    }

    public static List<News> values(Channel channel) {
        // RealmResults implements List, so the query result is returned as it is, without a copy
        // into another list.
        RealmResults<News> list = DbUtils.query(News.class);
        return list;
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
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public String realmGet$abstracts() {
        return abstracts;
    }

    @Override
    public void realmSet$abstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    @Override
    public Integer realmGet$comments() {
        return comments;
    }

    @Override
    public void realmSet$comments(Integer comments) {
        this.comments = comments;
    }

    @Override
    public String realmGet$updatedTimeFormat() {
        return updatedTimeFormat;
    }

    @Override
    public void realmSet$updatedTimeFormat(String updatedTimeFormat) {
        this.updatedTimeFormat = updatedTimeFormat;
    }

    @Override
    public int realmGet$views() {
        return views;
    }

    @Override
    public void realmSet$views(int views) {
        this.views = views;
    }

    @Override
    public Boolean realmGet$favorite() {
        return favorite;
    }

    @Override
    public void realmSet$favorite(Boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean realmGet$star() {
        return star;
    }

    @Override
    public void realmSet$star(boolean star) {
        this.star = star;
    }

    @Override
    public int realmGet$stars() {
        return stars;
    }

    @Override
    public void realmSet$stars(int stars) {
        this.stars = stars;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public Date realmGet$updatedTime() {
        return updatedTime;
    }

    @Override
    public void realmSet$updatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    @Override
    public String realmGet$owner() {
        return owner;
    }

    @Override
    public void realmSet$owner(String owner) {
        this.owner = owner;
    }
}
