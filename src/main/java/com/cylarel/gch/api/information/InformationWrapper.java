/*
 * Response payload shared by every InformationApi call, with slots for channels, resource lists,
 * one resource, hot and regular comments, favourites and history; a given call may fill only some
 * of them.
 */
package com.cylarel.gch.api.information;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.information.Channel;
import com.cylarel.gch.entity.information.Resource;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;

import java.util.List;

public class InformationWrapper extends DataDto {

    public List<Channel> channels;
    public List<Resource> resources;
    public Resource resource;
    public List<DynamicCommentz> hotComments;
    public List<DynamicCommentz> comments;
    public List<Resource> favorites;
    public List<Resource> historys;
}
