/*
 * Visit entry linking a visiting user to an entity id, with raw and formatted creation times.
 */
package com.cylarel.gch.entity.user;

import com.cylarel.gch.entity.project_circle.DynamicUser;

public class Visitor {
    public String id;
    public DynamicUser visitorUser;
    public String entityId;
    public String createdTimeFormat;
    public String createdTime;

}
