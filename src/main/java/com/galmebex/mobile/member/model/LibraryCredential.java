/*
 * Serializable pair of a SourceType login type and a UID string, set in the constructor and
 * adjustable through setters.
 */
package com.galmebex.mobile.member.model;

import app.auth.SourceType;

import java.io.Serializable;

public class LibraryCredential implements Serializable {
    private SourceType loginType;
    /**
     * The field is named Uid with a capital U, so the constructor and setUid assign it without
     * this.
     */
    private String Uid;

    public LibraryCredential(SourceType loginType, String uid) {
        this.loginType = loginType;
        Uid = uid;
    }

    public SourceType getLoginType() {
        return loginType;
    }

    public String getUid() {
        return Uid;
    }

    public void setLoginType(SourceType loginType) {
        this.loginType = loginType;
    }

    public void setUid(String uid) {
        Uid = uid;
    }
}
