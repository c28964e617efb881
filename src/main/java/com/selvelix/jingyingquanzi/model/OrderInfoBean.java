/*
 * Plain holder for an order's id, number, creation and expiry times, and status. All of them are
 * strings, and none is parsed or validated. Every getter returns null until its setter has been
 * called.
 */
package com.selvelix.jingyingquanzi.model;

public class OrderInfoBean {

    private String _id;
    private String orderNumber;
    private String expireTime;
    private String createTime;
    /**
     * Stored as free text; this class enforces no set of allowed values.
     */
    private String orderStatus;

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String get_id() {
        return _id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
