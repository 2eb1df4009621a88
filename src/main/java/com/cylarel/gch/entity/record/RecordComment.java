/*
 * Serializable comment entry holding text, a star count and flags, the commenting user, and the
 * user it is addressed to through at and atid, with raw and formatted creation times.
 */
package com.cylarel.gch.entity.record;

import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.io.Serializable;

public class RecordComment implements Serializable {
    public String id;
    public String content;
    public int stars;
    public boolean stared;
    public int atid;
    public boolean hiddened;
    public String createdTime;
    public String createdTimeFormat;
    public String atContent;
    public DynamicUser user;
    public DynamicUser at;

}
