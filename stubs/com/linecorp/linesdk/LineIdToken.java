/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (tools/snslogin/view/MemberListFragment) and holds only what they use.
 */
package com.linecorp.linesdk;

/** The OpenID ID token of a successful LINE login. */
public class LineIdToken {
    private final String rawString;

    public LineIdToken(String rawString) {
        this.rawString = rawString;
    }

    /** The raw (encoded) token string, which MemberListFragment sends to the member API. */
    public String getRawString() {
        return rawString;
    }
}
