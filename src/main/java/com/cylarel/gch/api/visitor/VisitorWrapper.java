/*
 * Payload of the visitor list call, carrying the Visitor entries in visitors.
 */
package com.cylarel.gch.api.visitor;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.user.Visitor;

import java.util.List;

public class VisitorWrapper extends DataDto {
    public List<Visitor> visitors;
}
