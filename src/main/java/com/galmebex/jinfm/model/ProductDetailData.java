/*
 * Immutable description of one purchasable product: every field is final and set once in the
 * constructor, and only getters are exposed.
 */
package com.galmebex.jinfm.model;

import java.io.Serializable;

public class ProductDetailData implements Serializable {
    /**
     * The price string is kept as given, while price_amount_micros holds a numeric amount as a
     * long; neither is derived from the other here, so they agree only if the caller passes
     * matching values.
     */
    private final String product, title, price;
    private final long price_amount_micros;
    private final String priceCurrencyCode, description;
    private final String billingType;

    public ProductDetailData(String product, String title, String price, long price_amount_micros, String priceCurrencyCode, String description, String billingType) {
        this.product = product;
        this.title = title;
        this.price = price;
        this.price_amount_micros = price_amount_micros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.description = description;
        this.billingType = billingType;
    }

    public String getBillingType() {
        return billingType;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public String getProduct() {
        return product;
    }

    public String getTitle() {
        return title;
    }
}
