/*
 * Payload for both settings article calls, carrying one ArticleDto in banners.
 */
package com.cylarel.gch.api.setting;

import com.cylarel.gch.entity.article.ArticleDto;
import com.cylarel.gch.entity.base.DataDto;

public class SettingsWrapper extends DataDto{
    public ArticleDto banners;
}
