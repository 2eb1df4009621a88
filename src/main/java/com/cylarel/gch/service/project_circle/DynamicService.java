/*
 * Forwards project-circle feed requests to DynamicApi through RestAPI and returns each
 * DynamicWrapper as received. Request objects are first flattened into a parameter map by
 * MapUtils.objectToMap with MapUtils.DATE_YM. Tweet ids are passed straight through, and no state
 * is kept between calls.
 */
package com.cylarel.gch.service.project_circle;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.project_circle.DynamicApi;
import com.cylarel.gch.api.project_circle.DynamicWrapper;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

/**
 * 动态服务 api
 *
 */
public class DynamicService {

    public DynamicWrapper getallTweet(DynamicOut dynamicOut) throws BusinessException {
        // The whole DynamicOut becomes request parameters. The date constant here is DATE_YM, not
        // the DATE_YMD that the job and labour list searches use.
        Map<String, Object> map = MapUtils.objectToMap(dynamicOut, MapUtils.DATE_YM);
        return RestAPI.call(RestAPI.api(DynamicApi.class).getallTweet(map));
    }

    public DynamicWrapper addComment(AddCommentOut addCommentOut) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(addCommentOut, MapUtils.DATE_YM);
        return RestAPI.call(RestAPI.api(DynamicApi.class).addComment(map));
    }

    public DynamicWrapper moreComment(String tweet_id, CommendPager pager) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(pager, MapUtils.DATE_YM);
        // tweet_id goes to the API as its own argument, separate from the paging map built from
        // pager.
        return RestAPI.call(RestAPI.api(DynamicApi.class).moreComment(tweet_id, map));
    }

    public DynamicWrapper dynamicDetail(String tweet_id) throws BusinessException {
        return RestAPI.call(RestAPI.api(DynamicApi.class).dynamicDetail(tweet_id));
    }

    /**
     * Un-star and star differ only in the DynamicApi method they call; both return the wrapper
     * unchanged.
     */
    public DynamicWrapper dynamicunstar(String tweet_id) throws BusinessException {
        return RestAPI.call(RestAPI.api(DynamicApi.class).dynamicunstar(tweet_id));
    }

    public DynamicWrapper dynamicStar(String tweet_id) throws BusinessException {
        return RestAPI.call(RestAPI.api(DynamicApi.class).dynamicstar(tweet_id));
    }
}
