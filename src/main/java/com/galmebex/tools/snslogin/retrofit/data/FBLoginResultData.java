/*
 * Gson-filled result of the FBLogin call; fields map by name except token_for_business and
 * access_token, which use those JSON keys. parseForWebMemberData copies the stored fields into a
 * WebMemberData, taking um2 from the cookie string when the body lacks it, and toString hides the
 * cookie value.
 */
package com.galmebex.tools.snslogin.retrofit.data;

import com.galmebex.tools.snslogin.member.WebMemberData;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;

/**
 * Result of the member API's FBLogin, plus the cookies and Facebook token added by the app.
 */
public class FBLoginResultData {
    private String status;
    private String message;
    private String account;
    private String email;
    private String uid;
    private String name;
    private String avatar;
    private String um2;
    private String bindingMember;
    private String activeService;
    @SerializedName("token_for_business")
    private String tokenForBusiness;
    @SerializedName("access_token")
    private String accessToken;
    /**
     * parseForWebMemberData reads this string for um2 and stores it; cookieSet is not copied
     * there.
     */
    private String cookie;
    private HashSet<String> cookieSet;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getUm2() { return um2; }
    public void setUm2(String um2) { this.um2 = um2; }

    public String getBindingMember() { return bindingMember; }
    public void setBindingMember(String bindingMember) { this.bindingMember = bindingMember; }

    public String getActiveService() { return activeService; }
    public void setActiveService(String activeService) { this.activeService = activeService; }

    public String getTokenForBusiness() { return tokenForBusiness; }
    public void setTokenForBusiness(String tokenForBusiness) { this.tokenForBusiness = tokenForBusiness; }

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }

    public HashSet<String> getCookieSet() { return cookieSet; }
    public void setCookieSet(HashSet<String> cookieSet) { this.cookieSet = cookieSet; }

    /**
     * The member data to store for this login. um2 comes from the result, else from the um2
     * cookie.
     */
    public static WebMemberData parseForWebMemberData(FBLoginResultData data) {
        // data must not be null, since its getters are called directly.
        String um2 = data.getUm2();
        // Null and empty um2 both count as missing; a non-empty value from the body wins over any
        // cookie.
        if ((um2 == null || um2.isEmpty()) && data.getCookie() != null) {
            for (String pair : data.getCookie().split(";")) {
                // Limit 2 keeps '=' inside values: " um2=ab=c" trims and splits into [um2, ab=c],
                // giving "ab=c". Entries without '=' give one piece and are skipped; if um2
                // appears twice, the last one wins.
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("um2")) {
                    um2 = kv[1];
                }
            }
        }
        // udnmember is passed as null, and uid, accessToken and cookieSet are not copied, so the
        // returned member data does not carry them.
        WebMemberData memberData = new WebMemberData(data.getStatus(), data.getMessage(), data.getAccount(), um2, null,
                data.getCookie(), data.getEmail(), data.getBindingMember(), data.getActiveService(),
                data.getTokenForBusiness(), data.getAvatar(), data.getName());
        // from is fixed to UDN for every result this method builds.
        memberData.setFrom(WebMemberData.WebMemberFrom.UDN);
        return memberData;
    }

    @Override
    public String toString() {
        // Only whether a cookie exists is shown ("empty" or "***"); um2 and the tokens are left
        // out entirely, so logging this prints none of them.
        return "FBLoginResultData{status=" + status + ", message=" + message + ", account=" + account
                + ", email=" + email + ", uid=" + uid + ", cookie=" + (cookie == null || cookie.isEmpty() ? "empty" : "***") + "}";
    }
}
