/*
 * Holds one expertise entry: its id, group id, name, order number, member count and a popular
 * flag, all kept as given with no checks.
 */
package com.selvelix.jingyingquanzi.model;

public class PopularExpertiseBean {

    private String _id;
    /**
     * Defaults to false and is exposed through getIsPopular and setIsPopular, not the isPopular()
     * form usual for boolean getters.
     */
    private boolean isPopular;
    private String groupId;
    private String name;
    /**
     * Both orderNum and memberNum start at 0 when not set, and nothing in this class sorts by them
     * or checks them.
     */
    private int orderNum;
    private int memberNum;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setIsPopular(boolean isPopular) {
        this.isPopular = isPopular;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public String get_id() {
        return _id;
    }

    public boolean getIsPopular() {
        return isPopular;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getMemberNum() {
        return memberNum;
    }
}
