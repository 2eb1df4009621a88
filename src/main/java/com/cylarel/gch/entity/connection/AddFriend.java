/*
 * Request body naming the friend to add; the constructor sets only friendId and leaves remarks
 * null.
 */
package com.cylarel.gch.entity.connection;

/**
 * @function 添加朋友
 */
public class AddFriend {
    public String friendId;
    public String remarks;

    public AddFriend(String friendId) {
        this.friendId = friendId;
    }
}
