package com.galmebex.tools.snslogin.retrofit.data;

/**
 * Result of the member API's MemberChkEmail: "200" the e-mail is a member, "001" it is not.
 */
public class MemberChkEmailResultData {
    private String status;
    private String message;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
