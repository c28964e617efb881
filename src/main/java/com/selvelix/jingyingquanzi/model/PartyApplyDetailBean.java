/*
 * Describes one application to a party: party and user ids, amount, status, expiry and reason,
 * plus nested comment, order, party and applicant data. The getters for the four nested objects
 * create and keep empty instances, so they never return null. The plain fields return null or 0
 * when unset.
 */
package com.selvelix.jingyingquanzi.model;

public class PartyApplyDetailBean {

    private String _id;
    private String partyId;
    private String targetUserId;
    private String userId;
    private int amount;
    private CommentInfoBean commentInfo;
    private OrderInfoBean orderInfo;
    private PartyDetailBean partyInfo;
    private JYUserInfo userInfo;
    private String status;
    private String expireTime;
    private String reason;

    public void setCommentInfo(CommentInfoBean commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPartyInfo(PartyDetailBean partyInfo) {
        this.partyInfo = partyInfo;
    }

    /**
     * The userInfo field is reached through setJYUserInfo and getJYUserInfo, not the setUserInfo
     * and getUserInfo names that MeetDetailBean and MyMeetBean use, so code written against those
     * beans must switch names here.
     */
    public void setJYUserInfo(JYUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public CommentInfoBean getCommentInfo() {
        if (commentInfo == null) {
            commentInfo = new CommentInfoBean();
        }
        return commentInfo;
    }

    public OrderInfoBean getOrderInfo() {
        if (orderInfo == null) {
            orderInfo = new OrderInfoBean();
        }
        return orderInfo;
    }

    public PartyDetailBean getPartyInfo() {
        // Creates an empty PartyDetailBean on the first call and stores it. A later setPartyInfo
        // replaces it, and an object obtained earlier then no longer belongs to this bean.
        if (partyInfo == null) {
            partyInfo = new PartyDetailBean();
        }
        return partyInfo;
    }

    public JYUserInfo getJYUserInfo() {
        if (userInfo == null) {
            userInfo = new JYUserInfo();
        }
        return userInfo;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String get_id() {
        return _id;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getUserId() {
        return userId;
    }

    public int getAmount() {
        return amount;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }
}
