/*
 * Fetches version information from VersionApi through RestAPI.call and returns the versions field
 * of the reply wrapper, passing any BusinessException to the caller; nothing is cached between
 * calls.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.version.VersionApi;
import com.cylarel.gch.api.version.VersionWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.version.VersionDto;
import com.cylarel.gch.service.exception.BusinessException;

import retrofit2.Call;

/**
 * 描述：版本服务
 **/
public class VersionService {


    /**
     * 描述：获得版本信息
     **/
    public VersionDto version() throws BusinessException {
        Call<ResponseDto<VersionWrapper>> call = RestAPI.api(VersionApi.class).version();
        VersionWrapper wrapper = RestAPI.call(call);
        return wrapper.versions;
    }


}
