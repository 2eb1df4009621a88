/*
 * Response data for PostApi calls, holding one article or lists of articles and comments.
 */
package com.cylarel.gch.api.post;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.post.PostBean;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;

import java.util.List;

public class Postwrapper extends DataDto {
    public List<PostBean> posts;
    /**
     * hotComments and comments share DynamicCommentz, the comment type the tweet wrappers also
     * use.
     */
    public List<DynamicCommentz> hotComments;
    public List<DynamicCommentz> comments;
    public PostBean post;
    public List<PostBean> favorites;
    public List<PostBean> historys;

}
