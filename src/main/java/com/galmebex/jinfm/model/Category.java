/*
 * Groups channels and subcategories under an id, title and weight as a serializable value object.
 * The constructor keeps the caller's lists by reference and the getters hand back those same
 * lists, so a change made through either side shows up in the other.
 */
package com.galmebex.jinfm.model;

import com.galmebex.kotlin.data.Channel;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {
    private int id, weight;
    private String title;
    /**
     * Final only fixes the reference: the list's contents can still change, and no setter replaces
     * the list.
     */
    private final List<Channel> channelList;
    private List<SubCategory> subCategoryList;

    public Category(int id, String title, int weight, List<Channel> channelList, List<SubCategory> subCategoryList) {
        this.id = id;
        this.title = title;
        this.weight = weight;
        this.channelList = channelList;
        this.subCategoryList = subCategoryList;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public int getId() {
        return id;
    }

    public List<SubCategory> getSubCategoryList() {
        return subCategoryList;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubCategoryList(List<SubCategory> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
