/*
 * Holds one impression record. getUserInfo creates an empty JYUserInfo on first call when none was
 * set, so callers never receive null for the writer.
 */
package com.selvelix.jingyingquanzi.model;

/**
 * An impression: userId wrote content about targetUserId; userInfo is the writer.
 */
public class CommentInfoBean {

    private String userId;
    private String targetUserId;
    private String content;
    private JYUserInfo userInfo;

    public String getUserId() {
        return userId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getContent() {
        return content;
    }

    public JYUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new JYUserInfo();
        }
        return userInfo;
    }
}
