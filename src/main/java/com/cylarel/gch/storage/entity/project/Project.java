package com.cylarel.gch.storage.entity.project;

import android.util.Log;

import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.service.building.BuildingService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.storage.util.DbUtils;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 入驻的项目: the buildings the user has settled in, offered when a job or labour posting is assigned
 * to a project.
 */
public class Project extends RealmObject {
    public static final String LOG_TAG = "===" + Project.class + "===";

    @PrimaryKey
    public String id;

    public String name;

    /**
     * 刷新
     */
    public static void refresh() {
        // Runs on its own thread and does not wait. A reply, even an empty one, replaces the stored
        // projects, since they belong to the user now logged in; a failure keeps them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BuildingService s = new BuildingService();
                try {
                    List<BuildingEntity> buildings = s.listSettled();
                    List<Project> entities = new ArrayList<>();
                    if (buildings != null) {
                        for (BuildingEntity b : buildings) {
                            Project p = new Project();
                            p.id = b.id;
                            p.name = b.name;
                            entities.add(p);
                        }
                    }
                    DbUtils.delete(Project.class);
                    DbUtils.save(entities);
                } catch (BusinessException exp) {
                    Log.w(LOG_TAG, "刷新入驻项目错误:" + exp);
                }
            }
        }).start();
    }

    /**
     * 返回编码: the stored projects as new {id, name} items, in a list the caller may change.
     */
    public static List<CodeItem> of() {
        RealmResults<Project> entities = DbUtils.query(Project.class);

        List<CodeItem> codes = new ArrayList<CodeItem>();
        for (Project p : entities) {
            codes.add(new CodeItem(p.id, p.name));
        }
        return codes;
    }
}
