/*
 * Expert profile data that inherits the user fields from JYUserInfo and adds location, price,
 * follow and friend counts, and nested impression and party lists. Only the follow status and
 * follow count have setters, so they are the fields that callers change after loading. getComments
 * and getParties create empty holders on first call, but the data lists inside those holders can
 * still be null.
 */
package com.selvelix.jingyingquanzi.model;

import java.util.List;

/**
 * An expert's profile (the user's fields, as JYUserInfo) with latest impressions, parties and the
 * viewer's meet with the expert.
 */
public class ExpertDetailBean extends JYUserInfo {

    private String province;
    private String city;
    private int price;
    private boolean followStatus;
    private int followNum;
    private int friendsNum;
    private int partyMeNum;
    private Comments comments;
    private Parties parties;
    private MeetDetailBean meetInfo;

    public void setFollowStatus(boolean followStatus) {
        this.followStatus = followStatus;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getPrice() {
        return price;
    }

    public boolean getFollowStatus() {
        return followStatus;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getFriendsNum() {
        return friendsNum;
    }

    public int getPartyMeNum() {
        return partyMeNum;
    }

    public Comments getComments() {
        if (comments == null) {
            comments = new Comments();
        }
        return comments;
    }

    public Parties getParties() {
        if (parties == null) {
            parties = new Parties();
        }
        return parties;
    }

    // The viewer's meet with this expert; null when there is none.
    public MeetDetailBean getMeetInfo() {
        return meetInfo;
    }

    /**
     * Wrapper whose data list is returned as stored and may be null.
     */
    public static class Comments {

        private List<CommentInfoBean> data;

        public List<CommentInfoBean> getData() {
            return data;
        }
    }

    /**
     * total is its own field and is not derived from the size of data, so nothing keeps the two
     * equal.
     */
    public static class Parties {

        private int total;
        private List<PartyDetailBean> data;

        public int getTotal() {
            return total;
        }

        public List<PartyDetailBean> getData() {
            return data;
        }
    }
}
