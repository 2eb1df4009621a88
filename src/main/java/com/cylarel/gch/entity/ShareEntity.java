/*
 * Serializable reference to a shared item by entity type and entity id.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

public class ShareEntity implements Serializable {
    public String entityType;
    public String entityId;
}
