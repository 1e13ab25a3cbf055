/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk), which no registry here serves; written from
 * the app's calls (tools/snslogin/viewmodel/MemberListFgViewModel).
 */
package com.linecorp.linesdk;

/** A permission that a LINE login asks for. */
public final class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
