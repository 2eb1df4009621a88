/*
 * Holds a parsed project-detail reply: code, errorCode and a Data block with Project, LabourVO,
 * Goods and Job parts. Callers go through constructFromJson and must check its result for null.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cylarel.gch.entity.work.LabourVO;

import java.io.Serializable;

public class ProjectDetailEntity implements Serializable {

    private static final long serialVersionUID = 240024038459276255L;

    public String errorCode;
    public String code;

    public Data data;

    /**
     * 从JSON解析项目详情，解析失败返回null
     */
    public static ProjectDetailEntity constructFromJson(String entityJson) {

        // define the conversion
        Gson gson = new Gson();
        ProjectDetailEntity dto = null;

        // parse
        try {
            // Gson returns null for null input, and a JsonParseException, which covers malformed
            // syntax, is printed and swallowed, so dto stays null.
            dto = gson.fromJson(entityJson, ProjectDetailEntity.class);

        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return dto;
    }

    public class Data {
        public Project building;

        public LabourVO labour;

        public Goods goods;

        public Job job;
    }
}
