/*
 * Response data for DynamicNewApi calls: lists of tweets, one tweet, three comment lists,
 * favorites and history as DynamicNew, and likers as DynamicUser.
 */
package com.cylarel.gch.api.project_circle;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicNew;
import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.util.List;

public class DynamicNewWrapper extends DataDto {
    public List<DynamicNew> tweets;
    /**
     * commentz and comments both hold DynamicCommentz and differ only in name.
     */
    public List<DynamicCommentz> commentz;
    public List<DynamicCommentz> comments;
    public List<DynamicCommentz> hotComments;
    public List<DynamicNew> favorites;
    public List<DynamicNew> historys;
    public DynamicNew tweet;
    public List<DynamicUser> stars;
}
