/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (tools/snslogin/view/MemberListFragment) and holds only what they use.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineIdToken;

/** The outcome of a LINE login, read back from the login activity's result intent. */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineIdToken lineIdToken;
    private final LineApiError errorData;

    public LineLoginResult(LineApiResponseCode responseCode, LineIdToken lineIdToken, LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineIdToken = lineIdToken;
        this.errorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Null unless the login succeeded. */
    public LineIdToken getLineIdToken() {
        return lineIdToken;
    }

    /** Never null: a result without an error carries an error with an empty message. */
    public LineApiError getErrorData() {
        return errorData;
    }
}
