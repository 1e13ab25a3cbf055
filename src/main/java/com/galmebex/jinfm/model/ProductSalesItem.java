/*
 * Describes what a product costs and which episodes remain to buy, and computes prices from those
 * counts. The three constructors fill different fields: one sets episode counts and the
 * enabled-episode array, one sets rental terms, and one sets neither. Fields a constructor skips
 * stay 0, false or null.
 */
package com.galmebex.jinfm.model;

import com.galmebex.kotlin.data.ContentType;

import java.io.Serializable;

import org.json.JSONArray;

public class ProductSalesItem implements Serializable {
    private final int productUid;
    private final ContentType productType;
    private final String title;
    private final int points, viewPoints;
    /**
     * The initializers to 0 are overwritten by the episode constructor and left as they are by the
     * other two.
     */
    private int totalEpisodeCount, ownEpisodeCount, freeEpisodeCount = 0, nonAudioEpisodeCount = 0;
    private boolean isSalesEnable, isPurchaseAllEpisode = false;
    /**
     * Null unless the episode constructor supplied it, and returned as the same reference.
     */
    private JSONArray enableEpisodeArray;
    private int rentalDays, rentalViewingLimited;

    public ProductSalesItem(int productUid, ContentType productType, String title, int points, int viewPoints, int totalEpisodeCount, int ownEpisodeCount, int freeEpisodeCount, int nonAudioEpisodeCount, boolean isSalesEnable, JSONArray enableEpisodeArray, boolean isPurchaseAllEpisode) {
        this.productUid = productUid;
        this.productType = productType;
        this.title = title;
        this.viewPoints = viewPoints;
        this.points = points;
        this.totalEpisodeCount = totalEpisodeCount;
        this.ownEpisodeCount = ownEpisodeCount;
        this.freeEpisodeCount = freeEpisodeCount;
        this.nonAudioEpisodeCount = nonAudioEpisodeCount;
        this.isSalesEnable = isSalesEnable;
        this.enableEpisodeArray = enableEpisodeArray;
        this.isPurchaseAllEpisode = isPurchaseAllEpisode;
    }

    public ProductSalesItem(int productUid, ContentType productType, String title, int points, int viewPoints, int rentalDays, int rentalViewingLimited, boolean isSalesEnable) {
        this.productUid = productUid;
        this.productType = productType;
        this.title = title;
        this.points = points;
        this.viewPoints = viewPoints;
        this.rentalDays = rentalDays;
        this.rentalViewingLimited = rentalViewingLimited;
        this.isSalesEnable = isSalesEnable;
    }

    public ProductSalesItem(int productUid, ContentType productType, String title, int points, int viewPoints, boolean isSalesEnable) {
        this.productUid = productUid;
        this.productType = productType;
        this.title = title;
        this.points = points;
        this.viewPoints = viewPoints;
        this.isSalesEnable = isSalesEnable;
    }

    /**
     * RENT returns points untouched. For EPISODE, owned, free and non-audio episodes are all
     * subtracted at the given price, while any other type subtracts only owned ones. With points
     * 100, wallet 20, price 10, own 2, free 1 and non-audio 0, EPISODE gives 100-20-30=50 and
     * another type gives 100-20-20=60. The result is not clamped and can go negative.
     */
    public int checkWalletAmountPrice(int wallet, int price) {
        if (productType == ContentType.RENT)
            return points;
        return productType == ContentType.EPISODE ? points - wallet - price * (ownEpisodeCount + freeEpisodeCount + nonAudioEpisodeCount) : points - wallet - price * ownEpisodeCount;
    }

    public JSONArray getEnableEpisodeArray() {
        return enableEpisodeArray;
    }

    /**
     * Counts the episodes still buyable: a total of 10 with free 1, non-audio 0 and own 2 gives 7.
     * Nothing clamps the result, so counts above the total yield a negative number. It is 0 for
     * items built without episode counts.
     */
    public int getEnableEpisodeCount() {
        return totalEpisodeCount - freeEpisodeCount - nonAudioEpisodeCount - ownEpisodeCount;
    }

    public int getFreeEpisodeCount() {
        return freeEpisodeCount;
    }

    public int getNonAudioEpisodeCount() {
        return nonAudioEpisodeCount;
    }

    public int getOwnEpisodeCount() {
        return ownEpisodeCount;
    }

    public int getPoints() {
        return points;
    }

    public ContentType getProductType() {
        return productType;
    }

    public int getProductUid() {
        return productUid;
    }

    /**
     * The three episode counts are subtracted from the price argument before multiplying: price
     * 10, own 2, free 1, non-audio 0 and discount 3 give (10-3)*3=21.
     */
    public int getPurchaseEnablePrice(int price, int discount) {
        return (price - ownEpisodeCount - freeEpisodeCount - nonAudioEpisodeCount) * discount;
    }

    public int getRentalDays() {
        return rentalDays;
    }

    public int getRentalViewingLimited() {
        return rentalViewingLimited;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalEpisodeCount() {
        return totalEpisodeCount;
    }

    public int getViewPoints() {
        return viewPoints;
    }

    public boolean isPurchaseAllEpisode() {
        return isPurchaseAllEpisode;
    }

    public boolean isSalesEnable() {
        return isSalesEnable;
    }

    public void setRentalDays(int rentalDays) {
        this.rentalDays = rentalDays;
    }

    public void setRentalViewingLimited(int rentalViewingLimited) {
        this.rentalViewingLimited = rentalViewingLimited;
    }

    public void setSalesEnable(boolean salesEnable) {
        isSalesEnable = salesEnable;
    }
}
