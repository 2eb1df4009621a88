/*
 * Payload of the single-labour lookup, holding one LabourVO.
 */
package com.cylarel.gch.api.work;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.work.LabourVO;

public class LabourVOWraper extends DataDto{
    public LabourVO labour;
}
