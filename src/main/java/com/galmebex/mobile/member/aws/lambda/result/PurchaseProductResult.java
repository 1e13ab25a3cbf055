/*
 * Mutable holder for the outcome of a product purchase: status text, a description, two integer
 * codes and optional customer, properties and channel identifiers. Values are set through one of
 * two constructors and then read or replaced through plain getters and setters. Nothing is
 * validated or derived, so every value reads back exactly as it was passed.
 */
package com.galmebex.mobile.member.aws.lambda.result;

public class PurchaseProductResult {
    private String result;
    private String description;
    /**
     * This field and the three String fields after the codes stay null after the four-argument
     * constructor; only the longer constructor or their setters fill them.
     */
    private String propertiesId;
    private int infoCode;
    private int couponStatusCode;
    private String customerUid;
    private String customerPropertiesUid;
    private String channel_id;

    /**
     * Short form for results without identifiers; both codes are stored as given, with no range
     * check.
     */
    public PurchaseProductResult(String result, String description, int infoCode, int couponStatusCode) {
        this.result = result;
        this.description = description;
        this.infoCode = infoCode;
        this.couponStatusCode = couponStatusCode;
    }

    /**
     * The parameter order differs from the field order: customerUid and customerPropertiesUid come
     * before propertiesId, and channel_id comes before the two codes. Arguments have to follow
     * this signature, because swapped Strings are not detected.
     */
    public PurchaseProductResult(String result, String description, String customerUid, String customerPropertiesUid, String propertiesId, String channel_id, int infoCode, int couponStatusCode) {
        this.result = result;
        this.description = description;
        this.customerUid = customerUid;
        this.customerPropertiesUid = customerPropertiesUid;
        this.propertiesId = propertiesId;
        this.channel_id = channel_id;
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

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public String getCustomerUid() {
        return this.customerUid;
    }

    public void setCustomerPropertiesUid(String customerPropertiesUid) {
        this.customerPropertiesUid = customerPropertiesUid;
    }

    public String getCustomerPropertiesUid() {
        return this.customerPropertiesUid;
    }

    public void setPropertiesId(String propertiesId) {
        this.propertiesId = propertiesId;
    }

    public String getPropertiesId() {
        return this.propertiesId;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_id() {
        return this.channel_id;
    }

    public void setInfoCode(int infoCode) {
        this.infoCode = infoCode;
    }

    public int getInfoCode() {
        return this.infoCode;
    }

    public void setCouponStatusCode(int couponStatusCode) {
        this.couponStatusCode = couponStatusCode;
    }

    public int getCouponStatusCode() {
        return this.couponStatusCode;
    }
}
