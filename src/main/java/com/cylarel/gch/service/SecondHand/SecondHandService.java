/*
 * Fetches second-hand listings by flattening a SecondHandSearchVO into a request map, sending it
 * through SecondHandApi and returning the unwrapped SecondHandWraper from RestAPI.call.
 */
package com.cylarel.gch.service.SecondHand;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.secondHand.SecondHandApi;
import com.cylarel.gch.api.secondHand.SecondHandWraper;
import com.cylarel.gch.entity.SecondHandSearchVO;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

public class SecondHandService {


    /**
     * 描述：二手信息
     **/
    public SecondHandWraper getInfo(SecondHandSearchVO entity) throws BusinessException {
        // Date fields are formatted with MapUtils.DATE_YMD here, while most other services in this
        // package pass DATE_YM.
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YMD);
        Call<ResponseDto<SecondHandWraper>> call = RestAPI.api(SecondHandApi.class).getInfo(map);
        return RestAPI.call(call);
    }

}
