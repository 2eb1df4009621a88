/*
 * Plain data holder pairing a news channel's code with its display name.
 */
package com.cylarel.gch.entity.circle;

/**
 * @function 新闻频道
 */
public class ChannelDto {

    public String channelCode;
    public String channelName;
}
