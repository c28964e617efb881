/*
 * Party data as received: host id, title, time, place, status, price and seat counts, follow
 * state, the host user, all applications and the signed-in user's own application. userInfo and
 * partyApply are created empty on first access. coordinate and myPartyApply are returned as stored
 * and may be null. Only the follow count and follow status have setters.
 */
package com.selvelix.jingyingquanzi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A party. status: online, over, pending, reject, offline, delete; time in the server's format.
 */
public class PartyDetailBean {

    private String _id;
    private String userId;
    private String title;
    private String description;
    /**
     * Kept in the server's raw format. Utils.translateTime, getDate, getTime and isPartyStart
     * parse it into local display values.
     */
    private String time;
    private String province;
    private String city;
    private String address;
    /**
     * Returned as stored, so it is null when never set.
     */
    private List<Double> coordinate;
    private String status;
    private int price;
    private int headCount;
    /**
     * Held apart from headCount, not computed from it or from the application list.
     */
    private int remainSeat;
    private int followNum;
    private boolean followStatus;
    private JYUserInfo userInfo;
    private List<PartyApplyEntity> partyApply;
    private PartyApplyDetailBean myPartyApply;

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setFollowStatus(boolean followStatus) {
        this.followStatus = followStatus;
    }

    public String get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public List<Double> getCoordinate() {
        return coordinate;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public int getPrice() {
        return price;
    }

    public int getHeadCount() {
        return headCount;
    }

    public int getRemainSeat() {
        return remainSeat;
    }

    public int getFollowNum() {
        return followNum;
    }

    public boolean getFollowStatus() {
        return followStatus;
    }

    public JYUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new JYUserInfo();
        }
        return userInfo;
    }

    public List<PartyApplyEntity> getPartyApply() {
        if (partyApply == null) {
            partyApply = new ArrayList<>();
        }
        return partyApply;
    }

    // The signed-in user's own application; null when there is none.
    public PartyApplyDetailBean getMyPartyApply() {
        return myPartyApply;
    }

    /**
     * One application to the party: the applicant id, its status and the applicant user, whose
     * getter also creates an empty user when none was set.
     */
    public static class PartyApplyEntity {

        private String _id;
        private String userId;
        private String status;
        private JYUserInfo userInfo;

        public String get_id() {
            return _id;
        }

        public String getUserId() {
            return userId;
        }

        public String getStatus() {
            return status;
        }

        public JYUserInfo getUserInfo() {
            if (userInfo == null) {
                userInfo = new JYUserInfo();
            }
            return userInfo;
        }
    }
}
