/*
 * Carries the banners list from the banner response; banners is null when the body does not set
 * it.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.base.DataDto;

import java.util.List;

public class BannerWraper extends DataDto {


    public List<BannersEntity> banners;
}
