/*
 * Serializable plain holder of public string fields, with no logic of its own; callers set and
 * read each field directly.
 */
package com.cylarel.gch.entity.record;

import java.io.Serializable;

public class PublishRecordOut implements Serializable {
    public String name;
    public String structure;
    public String image;
    public String descriptions;
    public String stageName;
    public String region;
}
