/*
 * Holds one coupon's record, filled field by field through setters, since there is no constructor
 * besides the default one. Unset ints read 0, unset strings and the two customer objects read
 * null, and isExchange reads false. The nested GiftCustomer and ReceiveCustomer types are fixed
 * once built and are attached to the coupon through their own setters, so a coupon may carry
 * either, both or neither.
 */
package com.galmebex.jinfm.model;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    /**
     * Immutable carrier for the giving side: its four public final strings are set only in the
     * constructor and are read directly, with no getters.
     */
    public static class GiftCustomer implements Serializable {

        public final String id, account, nickname, message;

        public GiftCustomer(String id, String account, String nickname, String message) {
            this.id = id;
            this.account = account;
            this.nickname = nickname;
            this.message = message;
        }
    }

    /**
     * Same shape as GiftCustomer but a separate type, so the compiler rejects passing one where
     * the other is expected.
     */
    public static class ReceiveCustomer implements Serializable {

        public final String id, account, nickname, message;

        public ReceiveCustomer(String id, String account, String nickname, String message) {
            this.id = id;
            this.account = account;
            this.nickname = nickname;
            this.message = message;
        }
    }

    /**
     * Author and channel are kept as plain ids next to their titles, and nothing here checks that
     * an id matches its title.
     */
    private int id, type, authorId, channelId;
    private String serialNumber;
    /**
     * Each title comes in a plain and a CN variant that are independent fields, and neither falls
     * back to the other when null.
     */
    private String authorTitle, channelTitle, authorTitleCN, channelTitleCN, channelImgCover;
    /**
     * Times and dates are stored as raw strings, so no parsing, format check or start-before-end
     * ordering happens here.
     */
    private String startTime, endTime, extensionTime, enterDate;
    private boolean isExchange;
    private GiftCustomer giftCustomer;
    private ReceiveCustomer receiveCustomer;

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorTitle() {
        return authorTitle;
    }

    public String getAuthorTitleCN() {
        return authorTitleCN;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelImgCover() {
        return channelImgCover;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getChannelTitleCN() {
        return channelTitleCN;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEnterDate() {
        return enterDate;
    }

    public String getExtensionTime() {
        return extensionTime;
    }

    public GiftCustomer getGiftCustomer() {
        return giftCustomer;
    }

    public int getId() {
        return id;
    }

    public ReceiveCustomer getReceiveCustomer() {
        return receiveCustomer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public boolean isExchange() {
        return isExchange;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setAuthorTitle(String authorTitle) {
        this.authorTitle = authorTitle;
    }

    public void setAuthorTitleCN(String authorTitleCN) {
        this.authorTitleCN = authorTitleCN;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelImgCover(String channelImgCover) {
        this.channelImgCover = channelImgCover;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setChannelTitleCN(String channelTitleCN) {
        this.channelTitleCN = channelTitleCN;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEnterDate(String enterDate) {
        this.enterDate = enterDate;
    }

    /**
     * The parameter lacks the is prefix but writes the same isExchange field that isExchange()
     * reads.
     */
    public void setExchange(boolean exchange) {
        isExchange = exchange;
    }

    public void setExtensionTime(String extensionTime) {
        this.extensionTime = extensionTime;
    }

    public void setGiftCustomer(GiftCustomer giftCustomer) {
        this.giftCustomer = giftCustomer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReceiveCustomer(ReceiveCustomer receiveCustomer) {
        this.receiveCustomer = receiveCustomer;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
