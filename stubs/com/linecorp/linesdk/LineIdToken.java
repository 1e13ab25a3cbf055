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

    /**
     * The raw (encoded) token string. MemberListFragment calls it by this short name, the name
     * it had in the shrunk build the app was taken from, and sends it to the member API.
     */
    public String f() {
        return rawString;
    }
}
