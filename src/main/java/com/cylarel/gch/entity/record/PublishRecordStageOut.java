/*
 * Serializable pair of a record id and a name; the constructor takes the id first, which is the
 * reverse of the order the fields are declared in.
 */
package com.cylarel.gch.entity.record;

import java.io.Serializable;

public class PublishRecordStageOut implements Serializable {
    public String name;
    public String recordId;

    public PublishRecordStageOut(String recordId,String name) {
        this.name = name;
        this.recordId = recordId;
    }
}
