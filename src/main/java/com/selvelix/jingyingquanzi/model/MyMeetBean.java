/*
 * Summary record of a meeting, holding the two user ids, amount, status, expiry and the profile of
 * each side. Only the two JYUserInfo getters create defaults; the other getters return null or 0
 * when unset.
 */
package com.selvelix.jingyingquanzi.model;

public class MyMeetBean {

    private String _id;
    private String userId;
    private String targetUserId;
    private int amount;
    private String status;
    private String expireTime;
    private JYUserInfo userInfo;
    private JYUserInfo targetUserInfo;

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setUserInfo(JYUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public JYUserInfo getUserInfo() {
        // Created on the first call and kept, so getUserInfo() never returns null and repeated
        // calls share one object; getTargetUserInfo behaves the same way.
        if (userInfo == null) {
            userInfo = new JYUserInfo();
        }
        return userInfo;
    }

    public void setTargetUserInfo(JYUserInfo targetUserInfo) {
        this.targetUserInfo = targetUserInfo;
    }

    public JYUserInfo getTargetUserInfo() {
        if (targetUserInfo == null) {
            targetUserInfo = new JYUserInfo();
        }
        return targetUserInfo;
    }

    public void set_id(String _id) {
        this._id = _id;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public String get_id() {
        return _id;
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

    public String getStatus() {
        return status;
    }
}
