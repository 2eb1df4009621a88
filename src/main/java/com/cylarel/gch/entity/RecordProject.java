/*
 * Serializable project record. It holds identity, an owner as DynamicUser, region and structure
 * codes beside their formatted texts, a list of RecordStage entries, comment and tweet counts, and
 * raw plus formatted timestamps.
 */
package com.cylarel.gch.entity;

import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.io.Serializable;
import java.util.List;

//recordEntity
public class RecordProject implements Serializable {
    public String id;
    public String name;
    public String userId;
    public DynamicUser user;
    public String region;
    public boolean is_show;
    public String structure;
    public String[] tagz;
    public List<RecordStage> stages;
    public String pin;
    public String image;
    public String descriptions;
    public String shareUrl;
    public String recommend;
    public String finish;
    public String hot;
    public int comments;
    public int tweets;
    public String createdTime;
    public String updatedTime;
    public String regionFormat;
    public String structureFormat;
    public String updatedTimeFormat;
    public String createdTimeFormat;
    public boolean hiddened;

    /**
     * stageName and stageId sit outside the stages list, and nothing in this class fills them from
     * it.
     */
    public String stageName;
    public String stageId;


}
