/*
 * Turns feedback input into the form map for the feedback request by way of
 * CertificationPostDto.map.
 */
package com.cylarel.gch.api.feedback;

import com.cylarel.gch.api.certificate.CertificationPostDto;
import com.cylarel.gch.utils.Strings;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPostDto {

    public String contactWay;
    public String content;
    public String imagez;

    public static Map<String, Object> of(String mobile, String content, String imagez) {
        FeedbackPostDto feedbackPostDto = new FeedbackPostDto();
        // When both contact and content are empty, the result is an empty map and the request
        // carries no fields. An image alone does not avoid this: ("", "", "a.png") still gives an
        // empty map.
        if (Strings.isEmpty(mobile) && Strings.isEmpty(content)) {
            return new HashMap<>();
        }

        feedbackPostDto.content = content;
        feedbackPostDto.contactWay = mobile;
        feedbackPostDto.imagez = imagez;
        return CertificationPostDto.map(feedbackPostDto);
    }

}
