/*
 * Stores banners grouped by channel code and converts them to and from BannersEntity objects.
 * save() deletes one channel's rows and then writes the list mapped by of(). values() queries the
 * rows with a channel code and maps them back through value().
 */
package com.cylarel.gch.storage.entity.banner;

import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.storage.util.DbUtils;

import io.realm.BannerRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

public class Banner extends RealmObject implements BannerRealmProxyInterface {
    /**
     * The key joins the source id and the channel code, so one banner id can be stored once for
     * each channel.
     */
    @PrimaryKey
    private String id;

    @Required
    private String title;
    @Required
    private String image;
    @Required
    private String channel;

    private String url;

    /**
     * The channel must be non-null, because its code is read for every row.
     */
    static List<Banner> of(List<BannersEntity> dtos, BannersEntity.BannerType channel) {
        List<Banner> banners = new ArrayList<>();

        for (BannersEntity dto : dtos) {
            Banner n = new Banner();
            n.realmSet$channel(channel.getCode());
            // The channel is set first because the key reads it back. For example, id 12 in a
            // channel with code top gets the key 12_top.
            n.realmSet$id(dto.getId() + "_" + n.realmGet$channel());
            n.realmSet$image(dto.getImage());
            n.realmSet$title(dto.getTitle());
            n.realmSet$url(dto.getUrl());
            banners.add(n);
        }

        return banners;
    }

    /**
     * No id is copied back, so the returned BannersEntity objects carry only image, title, channel
     * and url.
     */
    static List<BannersEntity> value(List<Banner> entities) {
        List<BannersEntity> dtos = new ArrayList<>();
        for (Banner n : entities) {
            BannersEntity c = new BannersEntity();
            c.setImage(n.realmGet$image());
            c.setTitle(n.realmGet$title());
            c.setChannel(n.realmGet$channel());
            c.setUrl(n.realmGet$url());
            dtos.add(c);
        }
        return dtos;
    }

    public static void save(List<BannersEntity> dtos, BannersEntity.BannerType channel) {
        // Returning before the delete means an empty or null list keeps the channel's earlier
        // banners.
        if (dtos == null || dtos.isEmpty()) {
            return;
        }
        // Replaces only the given channel's stored banners; other channels keep theirs.
        DbUtils.delete(Banner.class, "channel", channel.getCode());
        // The delete comes first, so banners left out of the new list do not remain stored.
        DbUtils.save(of(dtos, channel));
    }

    public static List<BannersEntity> values(BannersEntity.BannerType type) {
        // type must be non-null; a channel with no stored rows gives an empty list.
        RealmResults<Banner> entities = DbUtils.query(Banner.class, "channel", type.getCode());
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
    public String realmGet$channel() {
        return channel;
    }

    @Override
    public void realmSet$channel(String channel) {
        this.channel = channel;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
