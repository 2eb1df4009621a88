/*
 * Fetches two static article pages with blocking calls and returns each one as an ArticleDto taken
 * from the same wrapper field.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.setting.SettingsApi;
import com.cylarel.gch.api.setting.SettingsWrapper;
import com.cylarel.gch.entity.article.ArticleDto;
import com.cylarel.gch.service.exception.BusinessException;

public class SettingsService {

    public ArticleDto about() throws BusinessException {
        SettingsWrapper wrapper = RestAPI.call(RestAPI.api(SettingsApi.class).about());
        // The article is read from the wrapper's banners field.
        return wrapper.banners;
    }

    public ArticleDto agreement() throws BusinessException {
        SettingsWrapper wrapper = RestAPI.call(RestAPI.api(SettingsApi.class).agreement());
        // Uses the same banners field as about(); only the endpoint differs.
        return wrapper.banners;
    }

}
