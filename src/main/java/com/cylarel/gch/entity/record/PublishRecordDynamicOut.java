/*
 * Serializable holder for a stage id, a record id, an image string and text content.
 */
package com.cylarel.gch.entity.record;

import java.io.Serializable;

public class PublishRecordDynamicOut implements Serializable {
    public String stageId;
    public String recordId;
    public String imagez;
    public String content;
}
