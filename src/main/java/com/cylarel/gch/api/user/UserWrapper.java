/*
 * Shared reply payload for UserApi, with slots for user, homepage, session, relationship, and the
 * fan, followed, comment and search result lists.
 */
package com.cylarel.gch.api.user;

import com.cylarel.gch.entity.FollowsBean;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.user.UserDto;

import java.util.List;

public class UserWrapper extends DataDto {
    public UserDto user;
    public UserDto homepage;
    public String session;
    public String relationship;
    public List<FollowsBean> fans;
    public List<FollowsBean> followUsers;
    public List<DynamicCommentz> commentz;
    public List<FollowsBean> users;

}
