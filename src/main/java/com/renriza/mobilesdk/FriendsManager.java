package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's friends, the users cameras can be shared with.
 */
public class FriendsManager {
	private static final FriendsManager instance = new FriendsManager();
	private final List<RenrizaUser> friends = new ArrayList<RenrizaUser>();

	public static FriendsManager getInstance() {
		return instance;
	}

	public List<RenrizaUser> getFriends() {
		return friends;
	}

	public void clear() {
		friends.clear();
	}
}
