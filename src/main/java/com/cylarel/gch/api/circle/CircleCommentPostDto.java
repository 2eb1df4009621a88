/*
 * Builds the form fields for commenting on a circle post: of fills a new instance with the post
 * id, text and optional reply targets, then passes it to CertificationPostDto.map, which produces
 * the returned map.
 */
package com.cylarel.gch.api.circle;

import com.cylarel.gch.api.certificate.CertificationPostDto;

import java.util.Map;

public class CircleCommentPostDto {
    public String postId;
    public String content;
    public String atUser;
    public Integer atCommentId;

    public static Map<String, Object> of(String id, String comment, String atUserId, Integer atCommentId) {
        CircleCommentPostDto dto = new CircleCommentPostDto();
        dto.postId = id;
        dto.content = comment;
        dto.atUser = atUserId;
        dto.atCommentId = atCommentId;
        return CertificationPostDto.map(dto);
    }
}
