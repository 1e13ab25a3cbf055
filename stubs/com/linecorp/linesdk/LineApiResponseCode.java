/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (tools/snslogin/view/MemberListFragment) and holds only what they use.
 */
package com.linecorp.linesdk;

/**
 * How a LINE call ended. MemberListFragment switches on SUCCESS and AUTHENTICATION_AGENT_ERROR;
 * the stand-in reports SUCCESS (its login screen answered), CANCEL (no ID token came back) or
 * INTERNAL_ERROR (no result intent).
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    INTERNAL_ERROR
}
