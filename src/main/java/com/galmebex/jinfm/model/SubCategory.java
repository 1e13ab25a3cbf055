/*
 * Holds one subcategory's id, title and total plus its banner, style and channel lists, all fixed
 * at construction. The only state that changes is isEntered, which starts false and is changed
 * through setEntered.
 */
package com.galmebex.jinfm.model;

import com.galmebex.kotlin.data.Banner;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Style;

import java.io.Serializable;
import java.util.List;

public class SubCategory implements Serializable {
    /**
     * total is taken as given and not computed from channelList, so it may differ from the list's
     * size.
     */
    private final int id, total;
    private final String title;
    private boolean isEntered = false;
    /**
     * The lists are stored and returned by reference, so their contents stay mutable even though
     * the fields are final.
     */
    private final List<Banner> bannerList;
    private final List<Style> styleList;
    private final List<Channel> channelList;

    public SubCategory(int id, String title, int total, List<Banner> bannerList, List<Style> styleList, List<Channel> channelList) {
        this.id = id;
        this.title = title;
        this.total = total;
        this.bannerList = bannerList;
        this.styleList = styleList;
        this.channelList = channelList;
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public int getId() {
        return id;
    }

    public List<Style> getStyleList() {
        return styleList;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public boolean isEntered() {
        return isEntered;
    }

    public void setEntered(boolean entered) {
        isEntered = entered;
    }
}
