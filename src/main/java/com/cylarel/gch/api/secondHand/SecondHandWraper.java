/*
 * Response data for the goods query, adding a list of SecondHandEntity items to DataDto.
 */
package com.cylarel.gch.api.secondHand;

import com.cylarel.gch.entity.SecondHandEntity;
import com.cylarel.gch.entity.base.DataDto;

import java.util.List;

public class SecondHandWraper extends DataDto {
    public List<SecondHandEntity> goodss;
}
