package com.selvelix.jingyingquanzi.model;

/**
 * An expert card of the main feed: the user plus the number of friends.
 */
public class MainExpert extends JYUserInfo {

    private int friendsNum;

    public int getFriendsNum() {
        return friendsNum;
    }
}
