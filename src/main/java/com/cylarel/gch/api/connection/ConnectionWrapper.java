/*
 * Response payload for ConnectionApi calls, holding friends' tweets, a friend list or a single
 * friend, depending on the call.
 */
package com.cylarel.gch.api.connection;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.Dynamic;

import java.util.List;

public class ConnectionWrapper extends DataDto {
    public List<Dynamic> tweets;
    public List<Friend> friends;
    public Friend friend;
}
