/*
 * Payload of the labour list query, holding LabourEntity items.
 */
package com.cylarel.gch.api.work;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.work.LabourEntity;

import java.util.List;

public class LabourWraper  extends DataDto{
    public List<LabourEntity> labours;
}
