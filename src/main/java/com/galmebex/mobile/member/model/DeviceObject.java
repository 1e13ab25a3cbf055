/*
 * Mutable bean for one device entry: every field has a plain getter and setter with no checks or
 * conversions, so values, null strings included, are stored and returned exactly as set.
 */
package com.galmebex.mobile.member.model;

/**
 * Mutable holder for one device of a member, as the devices API lists it. The times are kept as
 * the API's strings; currentDevice marks this device.
 */
public class DeviceObject {

    /**
     * Zero until setId is called, so an object filled without an id cannot be told apart from one
     * whose id really is 0.
     */
    private int id;
    private String name;
    private String number;
    private String model;
    /**
     * Nothing here parses or compares these two strings; whatever format is set is returned
     * unchanged.
     */
    private String createdTime;
    private String updatedTime;
    /**
     * False by default, so a device is marked as the current one only after
     * setCurrentDevice(true).
     */
    private boolean currentDevice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getModel() {
        return model;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setCurrentDevice(boolean currentDevice) {
        this.currentDevice = currentDevice;
    }
}
