/*
 * One stage tied to its record by recordId; the constructor sets id, name and recordId and leaves
 * finish null.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

public class RecordStage implements Serializable {


    public int id;
    public String name;
    public String recordId;
    public String finish;

    public RecordStage(int id, String name, String recordId) {
        this.id = id;
        this.name = name;
        this.recordId = recordId;
    }

}
