/*
 * Server user data shared by meets, parties, comments and user lists, with helpers for display.
 * The position and expertise getters create and store an empty list on first call. Callers can
 * then iterate or add without null checks, and later calls see the same list.
 */
package com.selvelix.jingyingquanzi.model;

import com.selvelix.jingyingquanzi.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server sends it inside meets, parties, comments and user lists.
 */
public class JYUserInfo {

    private String _id;
    private String name;
    private String image;
    private String avatar;
    private String description;
    private List<String> position;
    private List<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails;
    private List<JYUserInfo> recommendUsers;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImageOrAvatar() {
        // Falls back to avatar when image is null or whitespace only; avatar is returned even if
        // it is blank too.
        return StringUtils.isBlank(image) ? avatar : image;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getPosition() {
        if (position == null) {
            position = new ArrayList<>();
        }
        return position;
    }

    // Positions joined with "/", blank ones skipped; "" when there is none.
    public String getPositionsString() {
        StringBuilder positions = new StringBuilder();
        for (String p : getPosition()) {
            if (!StringUtils.isBlank(p)) {
                // The separator is added only after something has been appended. Blank entries
                // fail the trimmed test, but kept entries are appended untrimmed. For example,
                // ["CEO", " ", "Founder"] gives "CEO/Founder".
                positions.append(positions.length() > 0 ? "/" : "").append(p);
            }
        }
        return positions.toString();
    }

    public List<MeetDetailBean.ExpertiseDetailsEntity> getExpertiseDetails() {
        if (expertiseDetails == null) {
            expertiseDetails = new ArrayList<>();
        }
        return expertiseDetails;
    }

    // The people who recommended this user; may be null.
    public List<JYUserInfo> getRecommendUsers() {
        return recommendUsers;
    }
}
