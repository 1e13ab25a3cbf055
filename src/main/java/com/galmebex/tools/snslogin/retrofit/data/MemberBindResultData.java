package com.galmebex.tools.snslogin.retrofit.data;

/**
 * Result of the member API's MemberBind ("200" is success), plus the cookies of the response.
 */
public class MemberBindResultData {
    private String status;
    private String message;
    private String cookie;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }
}
