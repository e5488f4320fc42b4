/*
 * Order a game passes to pay: its goods id picks the ONE store product, and the order id, subject
 * and extras come back in the payment callback.
 */
package com.torrora.android.sdk.bean;

public class QGOrderInfo {

    // Payments go through ONE store.
    private String payType = "onestore";
    /**
     * The game's own order id, which every payment callback returns as orderId.
     */
    private String productOrderId;
    private double amount;
    private String suggestCurrency;
    /**
     * Passed to launchPurchaseFlow as the ONE store product id.
     */
    private String goodsId;
    private String orderSubject;
    /**
     * Returned unchanged as the last argument of onPaySuccess.
     */
    private String extrasParams;
    private String callbackURL;
    private String qkOrderNo;

    public String getPayType() {
        return payType;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setQkOrderNo(String qkOrderNo) {
        this.qkOrderNo = qkOrderNo;
    }
}
