/*
 * Records a call on the server before the phone number is dialed.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.CallApi;
import com.cylarel.gch.service.exception.BusinessException;

import java.util.HashMap;

/**
 * 描述：拨打招工电话前的通话记录
 **/
public class CallService {

    public void submitInfo(String id) throws BusinessException {
        // The body is an empty map; only the id in the call identifies the record.
        RestAPI.call(RestAPI.api(CallApi.class).submitInfo(id, new HashMap<String, Object>()));
    }
}
