/*
 * Pairs a payment channel with an order number. The constructor takes both and stores them without
 * checks, and the setters can replace either one later.
 */
package com.selvelix.jingyingquanzi.model;

public class PaymentRequest {

    private String channel;
    private String orderNumber;

    public PaymentRequest(String channel, String orderNumber) {
        this.channel = channel;
        this.orderNumber = orderNumber;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
