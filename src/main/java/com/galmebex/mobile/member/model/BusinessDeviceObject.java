/*
 * Plain holder for one device entry: a numeric ID, model, platform and login time, set in the
 * constructor and changeable through setters, with no checks or formatting applied.
 */
package com.galmebex.mobile.member.model;

public class BusinessDeviceObject {

    private int id;
    private String model;
    private String platform;
    /**
     * Kept as the text given; nothing here parses it into a date.
     */
    private String loginTime;

    public BusinessDeviceObject(int id, String model, String platform, String loginTime) {
        this.id = id;
        this.model = model;
        this.platform = platform;
        this.loginTime = loginTime;
    }

    public int getId() {
        return id;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
