/*
 * Serializable pair of an entity type and a page number; page defaults to 0.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

public class SaveEntity implements Serializable {

    public String entityType;

    public int page;

}
