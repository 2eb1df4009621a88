/*
 * Sorts friends by sortLetters in ascending string order and places every "#" entry after all
 * others; two "#" entries compare equal.
 */
package com.cylarel.gch.utils;

import com.cylarel.gch.entity.connection.Friend;

import java.util.Comparator;

public class PinyinFriendComparator implements Comparator<Friend> {

	public int compare(Friend o1, Friend o2) {
		if (o2.sortLetters.equals("#") && !o1.sortLetters.equals("#")) {
			return -1;
		} else if (o1.sortLetters.equals("#") && !o2.sortLetters.equals("#")) {
			return 1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}
	}

}
