/*
 * Response data shared by every MessageApi call, with counts, messages, friend requests and events
 * side by side.
 */
package com.cylarel.gch.api.message;

import com.cylarel.gch.entity.UserMessage;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.message.Comments;
import com.cylarel.gch.entity.message.FriendAsk;
import com.cylarel.gch.entity.message.MessageDto;

import java.util.List;

public class MessageWrapper extends DataDto {
    public int count;
    /**
     * This holds a nested UserMessage, unlike the plain int count above.
     */
    public UserMessage newCounts;
    public List<MessageDto> messages;
    public MessageDto message;
    public List<FriendAsk> askings;
    public List<Comments> events;
}
