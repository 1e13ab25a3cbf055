package com.galmebex.tools.snslogin.retrofit.data;

/**
 * Result of the member API's MemberRegBind ("200" is success; isComplete tells whether the new
 * member is complete), plus the cookies of the response.
 */
public class MemberRegBindResultData {
    private String status;
    private String message;
    private String isComplete;
    private String cookie;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getIsComplete() { return isComplete; }
    public void setIsComplete(String isComplete) { this.isComplete = isComplete; }

    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }
}
