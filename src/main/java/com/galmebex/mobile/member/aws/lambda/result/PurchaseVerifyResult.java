/*
 * Mutable holder for the outcome of a purchase verification: status text, a description, a
 * transaction id, a serial id, two integer codes and optionally a customer id and a point total.
 * Two constructors cover results with and without customer data. Getters and setters read and
 * replace each value unchanged.
 */
package com.galmebex.mobile.member.aws.lambda.result;

public class PurchaseVerifyResult {
    private String result;
    private String description;
    /**
     * customerId and totalPoints are filled only by the eight-argument constructor or their
     * setters; otherwise they stay null and 0.
     */
    private String customerId;
    private int totalPoints;
    private String transactionId;
    private String serialId;
    private int infoCode;
    private int couponStatusCode;

    /**
     * Short form without customer data. A later getTotalPoints returns 0, which cannot be told
     * apart from a real total of zero.
     */
    public PurchaseVerifyResult(String result, String description, String transactionId, String serialId, int infoCode, int couponStatusCode) {
        this.result = result;
        this.description = description;
        this.transactionId = transactionId;
        this.serialId = serialId;
        this.infoCode = infoCode;
        this.couponStatusCode = couponStatusCode;
    }

    /**
     * Full form. The customer id and point total come before the transaction and serial ids, and
     * both codes come last.
     */
    public PurchaseVerifyResult(String result, String description, String customerId, int totalPoints, String transactionId, String serialId, int infoCode, int couponStatusCode) {
        this.result = result;
        this.description = description;
        this.customerId = customerId;
        this.totalPoints = totalPoints;
        this.transactionId = transactionId;
        this.serialId = serialId;
        this.infoCode = infoCode;
        this.couponStatusCode = couponStatusCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return this.result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return this.customerId;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getTotalPoints() {
        return this.totalPoints;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getSerialId() {
        return this.serialId;
    }

    public void setInfoCode(int infoCode) {
        this.infoCode = infoCode;
    }

    public int getInfoCode() {
        return this.infoCode;
    }

    public int getCouponStatusCode() {
        return couponStatusCode;
    }

    public void setCouponStatusCode(int couponStatusCode) {
        this.couponStatusCode = couponStatusCode;
    }
}
