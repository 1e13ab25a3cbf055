/*
 * Serializable value holder for a library entry: a UID, display name, logo and the account and
 * password texts. Because it is Serializable and every field is a String, an instance can be put
 * into an Intent or Bundle as a whole with nothing further needed.
 */
package com.galmebex.mobile.member.model;

import java.io.Serializable;

public class CustomLibrary implements Serializable {
    private String uid;
    private String libName;
    private String logo;
    /**
     * accountText and passwordText are stored exactly as given, with no checks.
     */
    private String accountText;
    private String passwordText;

    public CustomLibrary(String uid, String libName, String logo, String accountText, String passwordText) {
        this.uid = uid;
        this.libName = libName;
        this.logo = logo;
        this.accountText = accountText;
        this.passwordText = passwordText;
    }

    public String getAccountText() {
        return accountText;
    }

    public String getLibName() {
        return libName;
    }

    public String getLogo() {
        return logo;
    }

    public String getPasswordText() {
        return passwordText;
    }

    public String getUid() {
        return uid;
    }

    public void setAccountText(String accountText) {
        this.accountText = accountText;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPasswordText(String passwordText) {
        this.passwordText = passwordText;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
