/*
 * Caches news list rows per channel and converts them to and from CircleNewsDto. save() replaces a
 * channel's rows, append() adds rows without deleting any, and values() reads a channel's rows
 * back. All three map through of() on the way in and value() on the way out. A row's key joins the
 * article id and the channel code, so one article can be stored under several channels at once.
 */
package com.cylarel.gch.storage.entity.circle;

import com.cylarel.gch.entity.circle.CircleNewsDto;
import com.cylarel.gch.storage.util.DbUtils;

import io.realm.NewsListRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表
 */
public class NewsList extends RealmObject implements NewsListRealmProxyInterface {
    /**
     * key, not id, is the primary key; the same id may repeat across channels.
     */
    @PrimaryKey
    public String key;

    @Required
    public String id;
    @Required
    public String title;
    @Required
    public String image;

    @Required
    public String abstracts;
    @Required
    public Integer comments;

    @Required
    public String channel;

    @Required
    public String updatedTimeFormat;

    public int views;

    public int stars;

    /**
     * 转为领域对象
     */
    static List<NewsList> of(List<CircleNewsDto> dtos, Channel channel) {
        // The channel must be non-null, because its code is read for every row.
        List<NewsList> news = new ArrayList<>();

        for (CircleNewsDto dto : dtos) {
            NewsList n = new NewsList();
            // The channel is set before the key because the key reads it back. For example,
            // article 7 in channel H gets the key 7_H.
            n.realmSet$channel(channel.realmGet$code());
            n.realmSet$key(dto.id + "_" + n.realmGet$channel());
            n.realmSet$id(dto.id);
            n.realmSet$abstracts(dto.abstracts);
            n.realmSet$comments(dto.comments);
            n.realmSet$image(dto.image);
            n.realmSet$title(dto.title);
            n.realmSet$updatedTimeFormat(dto.updatedTimeFormat);
            n.realmSet$stars(dto.stars);
            n.realmSet$views(dto.views);
            news.add(n);
        }

        return news;
    }

    /**
     * Neither key nor channel is copied into the DTOs, so they carry only article fields.
     */
    static List<CircleNewsDto> value(List<NewsList> news) {
        List<CircleNewsDto> dtos = new ArrayList<>();
        for (NewsList n : news) {
            CircleNewsDto c = new CircleNewsDto();
            c.id = n.realmGet$id();
            c.abstracts = n.realmGet$abstracts();
            c.comments = n.realmGet$comments();
            c.image = n.realmGet$image();
            c.title = n.realmGet$title();
            c.updatedTimeFormat = n.realmGet$updatedTimeFormat();
            c.stars = n.realmGet$stars();
            c.views = n.realmGet$views();
            dtos.add(c);
        }
        return dtos;
    }

    public static void save(List<CircleNewsDto> dtos, Channel channel) {
        // Returning before the delete means an empty or null page keeps the channel's earlier
        // rows.
        if (dtos == null || dtos.isEmpty()) {
            return;
        }
        // The delete matches only this channel's code, so other channels keep their rows, and the
        // rows saved next become this channel's whole list.
        DbUtils.delete(NewsList.class, "channel", channel.realmGet$code());
        DbUtils.save(of(dtos, channel));
    }

    /**
     * Without a delete, earlier rows stay. For example, save of page one followed by append of
     * page two leaves rows from both pages for values() to return.
     */
    public static void append(List<CircleNewsDto> dtos, Channel channel) {
        if (dtos == null || dtos.isEmpty()) {
            return;
        }
        DbUtils.save(of(dtos, channel));
    }

    public static List<CircleNewsDto> values(Channel channel) {
        // No sort is applied; rows come back in the order the store returns them.
        RealmResults<NewsList> entities = DbUtils.query(NewsList.class, "channel", channel.realmGet$code());
        return value(entities);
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
    public int realmGet$stars() {
        return stars;
    }

    @Override
    public void realmSet$stars(int stars) {
        this.stars = stars;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$channel() {
        return channel;
    }

    @Override
    public void realmSet$channel(String channel) {
        this.channel = channel;
    }
}
