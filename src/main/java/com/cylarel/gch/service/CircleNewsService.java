/*
 * Wraps the news endpoints: channels, paged lists, detail, comments and likes. Each method gets
 * the API from RestAPI.api and runs it with RestAPI.call, which blocks and throws
 * BusinessException on failure. Where a result is needed, a method returns either the whole
 * wrapper or one field of it. comment delegates to reply with no target, so top-level comments and
 * replies share one endpoint.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.circle.CircleCommentPostDto;
import com.cylarel.gch.api.circle.CircleNewsApi;
import com.cylarel.gch.api.circle.CircleNewsPostDto;
import com.cylarel.gch.api.circle.CircleNewsWrapper;
import com.cylarel.gch.entity.circle.ChannelDto;
import com.cylarel.gch.entity.circle.CircleNewsDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.circle.Channel;

import java.util.List;

/**
 * 描述：圈子头条服务
 **/
public class CircleNewsService {

    /**
     * 描述：头条频道
     **/
    public List<ChannelDto> channels() throws BusinessException {
        CircleNewsWrapper wrapper = RestAPI.call(RestAPI.api(CircleNewsApi.class).channels());
        // Only the channels field of the wrapper is returned.
        return wrapper.channels;
    }

    /**
     * 描述：某频道的头条列表
     **/
    public CircleNewsWrapper list(Channel channel, int page) throws BusinessException {
        // Channel and page are packed into one post body by CircleNewsPostDto.of.
        return RestAPI.call(RestAPI.api(CircleNewsApi.class).list(CircleNewsPostDto.of(channel, page)));
    }

    /**
     * 描述：头条详情
     **/
    public CircleNewsDto get(String id) throws BusinessException {
        CircleNewsWrapper wrapper = RestAPI.call(RestAPI.api(CircleNewsApi.class).get(id));
        return wrapper.post;
    }

    /**
     * 描述：评论头条
     **/
    public void comment(String id, String comment) throws BusinessException {
        // A null user and a null comment id mark this as a top-level comment, not a reply.
        reply(id, comment, null, null);
    }

    /**
     * 描述：回复某用户的某条评论
     **/
    public void reply(String id, String comment, String atUserId, Integer atCommentId) throws BusinessException {
        // atCommentId is boxed, so null can stand for "no comment being answered".
        RestAPI.call(RestAPI.api(CircleNewsApi.class).comment(CircleCommentPostDto.of(id, comment, atUserId, atCommentId)));
    }

    /**
     * 描述：更多评论，按页
     **/
    public CircleNewsWrapper comments(String id, int page) throws BusinessException {
        // Returns the whole wrapper, so the caller can read that page of comments.
        return RestAPI.call(RestAPI.api(CircleNewsApi.class).comments(id, page));
    }

    public void star(String id) throws BusinessException {
        // Liking uses its own endpoint; unstar below undoes it.
        RestAPI.call(RestAPI.api(CircleNewsApi.class).star(id));
    }

    public void unstar(String id) throws BusinessException {
        RestAPI.call(RestAPI.api(CircleNewsApi.class).unstar(id));
    }

    public void starComment(int commentId) throws BusinessException {
        // Comment likes take an int comment id, while item likes take a String id.
        RestAPI.call(RestAPI.api(CircleNewsApi.class).starComment(commentId));
    }

    public void unstarComment(int commentId) throws BusinessException {
        RestAPI.call(RestAPI.api(CircleNewsApi.class).unstarComment(commentId));
    }
}
