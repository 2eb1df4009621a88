/*
 * Sends user feedback to the server.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.feedback.FeedbackApi;
import com.cylarel.gch.api.feedback.FeedbackPostDto;
import com.cylarel.gch.service.exception.BusinessException;

/**
 * 描述：意见反馈
 **/
public class FeedbackService {

    /**
     * @param imagez 已上传图片的地址，逗号分隔
     */
    public void post(String mobile, String content, String imagez) throws BusinessException {
        // The mobile, content and image list are packed into one body; the call blocks and throws
        // BusinessException on failure.
        RestAPI.call(RestAPI.api(FeedbackApi.class).feedback(FeedbackPostDto.of(mobile, content, imagez)));
    }
}
