/*
 * Paged query parameters for record projects, filtered by tab, structure, region and keyword.
 */
package com.cylarel.gch.entity.record;

public class RecordProjectOut {
    public String tab;
    public int page;
    public String structure;
    public String region;
    public String keyword;
}
