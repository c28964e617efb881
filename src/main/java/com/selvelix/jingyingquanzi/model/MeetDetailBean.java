/*
 * Describes one meeting record: the two user ids, amount, meeting time and place, expiry, reason
 * and status, plus order, comment, history and both users' profiles. Each getter for a nested
 * object or list creates an empty instance on its first call and stores it, so none of them
 * returns null. The plain getters return null or 0 when nothing was set. The nested classes hold
 * comment text, history entries and expertise details; the expertise type is also the element type
 * of LoginBean's expertise list.
 */
package com.selvelix.jingyingquanzi.model;

import java.util.ArrayList;
import java.util.List;

public class MeetDetailBean {

    private String _id;
    private String targetUserId;
    private String userId;
    /**
     * Defaults to 0 when never set.
     */
    private int amount;
    /**
     * Times stay as the raw strings given to the setters; nothing here parses or compares them.
     */
    private String meetTime;
    private String meetPlace;
    private String expireTime;
    private String reason;
    private String status;
    private OrderInfoBean orderInfo;
    private CommentInfoEntity commentInfo;
    private JYUserInfo targetUserInfo;
    private JYUserInfo userInfo;
    private List<HistoryEntity> history;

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

    public void setMeetTime(String meetTime) {
        this.meetTime = meetTime;
    }

    public void setMeetPlace(String meetPlace) {
        this.meetPlace = meetPlace;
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

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setCommentInfo(CommentInfoEntity commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void setTargetUserInfo(JYUserInfo targetUserInfo) {
        this.targetUserInfo = targetUserInfo;
    }

    public void setUserInfo(JYUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setHistory(List<HistoryEntity> history) {
        this.history = history;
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

    public String getMeetTime() {
        return meetTime;
    }

    public String getMeetPlace() {
        return meetPlace;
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

    public OrderInfoBean getOrderInfo() {
        // The empty default is stored, so after the first call a missing order looks the same as
        // an empty one; check its fields, such as get_id(), for null to tell them apart.
        if (orderInfo == null) {
            orderInfo = new OrderInfoBean();
        }
        return orderInfo;
    }

    public CommentInfoEntity getCommentInfo() {
        if (commentInfo == null) {
            commentInfo = new CommentInfoEntity();
        }
        return commentInfo;
    }

    public JYUserInfo getTargetUserInfo() {
        // The target user's profile and the other user's profile are separate objects, each
        // created on its own first access.
        if (targetUserInfo == null) {
            targetUserInfo = new JYUserInfo();
        }
        return targetUserInfo;
    }

    public JYUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new JYUserInfo();
        }
        return userInfo;
    }

    public List<HistoryEntity> getHistory() {
        // Returns the stored list itself, so entries added to it remain part of this bean.
        if (history == null) {
            history = new ArrayList<>();
        }
        return history;
    }

    /**
     * Id and text of a comment attached to the meeting, both null until set.
     */
    public static class CommentInfoEntity {

        private String _id;
        private String content;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String get_id() {
            return _id;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * One history entry with detail text, a time string and an id; entries keep the order of the
     * list they were set in.
     */
    public static class HistoryEntity {

        private String detail;
        private String time;
        private String _id;

        public void setTime(String time) {
            this.time = time;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getTime() {
            return time;
        }

        public String get_id() {
            return _id;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Declared here but also used by LoginBean, so a change to its fields affects both beans.
     */
    public static class ExpertiseDetailsEntity {

        private String expertiseId;
        private String expertiseName;
        private String _id;
        private String detail;

        public void setExpertiseId(String expertiseId) {
            this.expertiseId = expertiseId;
        }

        public void setExpertiseName(String expertiseName) {
            this.expertiseName = expertiseName;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getExpertiseId() {
            return expertiseId;
        }

        public String getExpertiseName() {
            return expertiseName;
        }

        public String get_id() {
            return _id;
        }

        public String getDetail() {
            return detail;
        }
    }
}
