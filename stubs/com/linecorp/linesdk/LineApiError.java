/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (tools/snslogin/view/MemberListFragment) and holds only what they use.
 */
package com.linecorp.linesdk;

/** The error carried by a LINE login result that did not succeed. */
public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    /** MemberListFragment logs this and passes it to its listener's onLoginFailed. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
