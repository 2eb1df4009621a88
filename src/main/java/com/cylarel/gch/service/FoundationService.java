/*
 * Fetches base data and records shares. Every read goes through the same FoundationWrapper type
 * and returns only the field for its call: codes, provincesCitys, districts or banners. All calls
 * block and throw BusinessException on failure.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.foundation.FoundationApi;
import com.cylarel.gch.api.foundation.FoundationWrapper;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.ShareEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.MapUtils;

import java.util.List;

/**
 * 描述：基础数据：代码字典、省市区、轮播图、分享记录
 **/
public class FoundationService {

    /**
     * 描述：代码字典
     **/
    public List<Code> list() throws BusinessException {
        FoundationWrapper wrapper = RestAPI.call(RestAPI.api(FoundationApi.class).list());
        // Only the codes field of the wrapper is returned.
        return wrapper.codes;
    }

    /**
     * 描述：省份及其城市、区县
     **/
    public List<Province> provinces() throws BusinessException {
        FoundationWrapper wrapper = RestAPI.call(RestAPI.api(FoundationApi.class).provinceCity());
        // Districts are not part of this response; they are fetched one city at a time through
        // district.
        return wrapper.provincesCitys;
    }

    /**
     * @param provinceCity "省代码,市代码"
     */
    public List<District> district(String provinceCity) throws BusinessException {
        // The province and city pair is sent as one string.
        FoundationWrapper wrapper = RestAPI.call(RestAPI.api(FoundationApi.class).district(provinceCity));
        return wrapper.districts;
    }

    /**
     * @param channel 轮播图频道，如 "T" 动态、"P" 头条
     */
    public List<BannersEntity> banners(String channel) throws BusinessException {
        // Here channel is a raw string, unlike BannerService, which takes the enum.
        FoundationWrapper wrapper = RestAPI.call(RestAPI.api(FoundationApi.class).banners(channel));
        return wrapper.banners;
    }

    /**
     * 描述：记录一次分享
     **/
    public void share(ShareEntity shareEntity) throws BusinessException {
        // The share entity's fields become form keys before the call is sent.
        RestAPI.call(RestAPI.api(FoundationApi.class).share(MapUtils.objectToMap(shareEntity, MapUtils.DATE_YM)));
    }
}
