/*
 * Mutable holder for the outcome of a purchase update: status text, a description, an integer code
 * and optional serial id and serial number. Every value reads back exactly as it was passed to a
 * constructor or setter.
 */
package com.galmebex.mobile.member.aws.lambda.result;

public class PurchaseUpdateResult {
    private String result;
    private String description;
    private String serialId;
    private String serialNumber;
    private int infoCode;

    /**
     * Short form; serialId and serialNumber stay null until their setters are called.
     */
    public PurchaseUpdateResult(String result, String description, int infoCode) {
        this.result = result;
        this.description = description;
        this.infoCode = infoCode;
    }

    /**
     * Full form. Both serial values are plain Strings taken in this order, with no checks.
     */
    public PurchaseUpdateResult(String result, String description, String serialId, String serialNumber, int infoCode) {
        this.result = result;
        this.description = description;
        this.serialId = serialId;
        this.serialNumber = serialNumber;
        this.infoCode = infoCode;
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

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getSerialId() {
        return this.serialId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setInfoCode(int infoCode) {
        this.infoCode = infoCode;
    }

    public int getInfoCode() {
        return this.infoCode;
    }
}
