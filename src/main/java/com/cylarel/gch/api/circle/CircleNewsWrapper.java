/*
 * Response payload shared by every CircleNewsApi call; a given call may fill only some fields,
 * such as posts, post or postComments.
 */
package com.cylarel.gch.api.circle;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.circle.ChannelDto;
import com.cylarel.gch.entity.circle.CircleNewsDto;

import java.util.List;

public class CircleNewsWrapper extends DataDto {

    public List<CircleNewsDto> posts;
    public List<ChannelDto> channels;
    public CircleNewsDto post;
    public List<CircleNewsDto.Comment> postComments;
}
