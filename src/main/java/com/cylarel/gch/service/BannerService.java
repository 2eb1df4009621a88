/*
 * Fetches the banner images for a region and channel, then returns just the list from the
 * response.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.BannerApi;
import com.cylarel.gch.api.resume.BannerWraper;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.service.exception.BusinessException;

import java.util.List;

/**
 * 描述：轮播图服务
 **/
public class BannerService {

    /**
     * 描述：某地区(null 为不限)某频道的轮播图
     **/
    public List<BannersEntity> getInfo(String region, BannersEntity.BannerType channel) throws BusinessException {
        // Sends channel.getCode(), not the enum name, so channel must not be null.
        BannerWraper wrapper = RestAPI.call(RestAPI.api(BannerApi.class).bannerInfo(region, channel.getCode()));
        // Only the banners field of the wrapper is returned to the caller.
        return wrapper.banners;
    }
}
