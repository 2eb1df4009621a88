/*
 * Request parameters for a paged query of record dynamics, filtered by record, user, structure,
 * region, keyword, stage and tab.
 */
package com.cylarel.gch.entity.record;

public class RecordDynamicOut {
    public String recordId;
    public int page;
    public String uid;
    public String structure;
    public String region;
    public String keyword;
    public String stageId;
    public String tab;
}
