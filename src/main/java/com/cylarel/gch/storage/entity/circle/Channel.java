/*
 * Keeps the news channel list in the local store and refreshes it from CircleNewsService. values()
 * returns the stored channels. When none are stored, it starts a background refresh and returns
 * two built-in channels. refresh() replaces all stored channels with the fetched ones. get() looks
 * a channel up by code, and value() builds an unsaved Channel with a given code and an empty name.
 */
package com.cylarel.gch.storage.entity.circle;

import android.util.Log;

import com.cylarel.gch.entity.circle.ChannelDto;
import com.cylarel.gch.service.CircleNewsService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.util.DbUtils;

import io.realm.ChannelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯频道
 */
public class Channel extends RealmObject implements ChannelRealmProxyInterface {
    public static final String LOG_TAG = "===" + Channel.class + "===";

    @PrimaryKey
    public String code;

    @Required
    public String name;

    /**
     * 获取value
     */
    public static Channel value(String cd) {
        // The empty name makes toString() on this object return an empty string.
        Channel c = new Channel();

        c.realmSet$code(cd);
        c.realmSet$name("");

        return c;
    }

    /**
     * 获取
     */
    public static Channel get(String cd) {
        // Code is the primary key, so at most one row matches; null is returned when none does.
        RealmResults<Channel> entities = DbUtils.query(Channel.class, "code", cd);

        if (entities == null || entities.isEmpty()) {
            return null;
        }

        return entities.get(0);

    }

    /**
     * 获取频道
     */
    public static List<Channel> values() {
        List<Channel> entities = DbUtils.query(Channel.class);

        // This list is built anew on each call and is never saved; only the refresh thread writes
        // channels to the store.
        if (entities == null || entities.isEmpty()) {
            //异步刷新
            refresh();
            Channel c = new Channel();
            // The built-in channels with codes H and R are what callers get until a refresh has
            // stored the fetched list.
            c.realmSet$code("H");
            c.realmSet$name("热点");
            Channel r = new Channel();
            r.realmSet$code("R");
            r.realmSet$name("推荐");
            entities = new ArrayList<>();
            entities.add(c);
            entities.add(r);
        }

        return entities;
    }

    /**
     * 刷新频道
     */
    public static void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CircleNewsService s = new CircleNewsService();
                try {
                    List<ChannelDto> entities = s.channels();
                    // A null or empty reply leaves the current channels in place.
                    if (entities != null && !entities.isEmpty()) {
                        List<Channel> cs = new ArrayList<>();
                        for (ChannelDto d : entities) {
                            Channel c = new Channel();
                            c.realmSet$code(d.channelCode);
                            c.realmSet$name(d.channelName);
                            cs.add(c);
                        }
                        // Deleting every row before saving drops the channels the server no longer
                        // lists.
                        DbUtils.delete(Channel.class);
                        DbUtils.save(cs);
                    }
                } catch (BusinessException exp) {
                    Log.w(LOG_TAG, "刷新频道数据:" + exp);
                }
            }
        }).start();
    }

    /**
     * Anything that shows this object through toString displays the channel name, or null if no
     * name is set.
     */
    @Override
    public String toString() {
        return realmGet$name();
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
