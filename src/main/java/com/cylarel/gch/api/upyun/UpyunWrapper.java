/*
 * Payload of the upyun call, holding one UpyunDto in upyun.
 */
package com.cylarel.gch.api.upyun;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.upyun.UpyunDto;

public class UpyunWrapper extends DataDto{
    public UpyunDto upyun;
}
