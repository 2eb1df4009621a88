/*
 * Holds message, star, comment and total counts plus an isRefresh flag; the empty constructor
 * leaves the counts at 0 and the flag false.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

public class UserMessage implements Serializable{

    public String newMessage;

    public int messageCount;

    public int starCount;

    public int commentCount;

    public int allCount;

    public boolean isRefresh;

    public UserMessage() {

    }

}
