/*
 * Collects the pieces of a home screen: banners, categories, blocks and two lists of price items.
 * Each list starts empty and is filled by the add methods. The getters return the live lists, so
 * callers can also add to them or clear them.
 */
package com.galmebex.jinfm.model;

import com.galmebex.kotlin.data.Banner;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.IabPriceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeData implements Serializable {
    private final List<Banner> banner = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private final List<IabPriceItem> iabPriceItems = new ArrayList<>();
    private final List<Block> blocks = new ArrayList<>();
    private final List<IabPriceItem> gppItems = new ArrayList<>();
    /**
     * Stored as given and not kept in step with blocks.size().
     */
    private int blockAmount;

    public void addBanner(Banner banner) {
        this.banner.add(banner);
    }

    public void addBlock(Block block) {
        blocks.add(block);
    }

    public void addGppItem(IabPriceItem iabPriceItem) {
        gppItems.add(iabPriceItem);
    }

    public void addIabPriceItem(IabPriceItem iabPriceItem) {
        iabPriceItems.add(iabPriceItem);
    }

    public List<Banner> getBanners() {
        return banner;
    }

    public int getBlockAmount() {
        return blockAmount;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<IabPriceItem> getGppItem() {
        return gppItems;
    }

    public List<IabPriceItem> getIabPriceItem() {
        return iabPriceItems;
    }

    public void setBlockAmount(int blockAmount) {
        this.blockAmount = blockAmount;
    }

    /**
     * Appends rather than replaces: calling it twice with the same two blocks leaves four entries,
     * and a null argument throws NullPointerException.
     */
    public void setBlocks(List<Block> blocks) {
        this.blocks.addAll(blocks);
    }

    /**
     * Unlike the other lists, categories is swapped for the caller's own list, which may be null.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
