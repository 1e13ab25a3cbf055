/*
 * Plain data holder for one web login, with an enum naming its login source. Fields are filled
 * either by the two-argument constructor (status and message only, the rest null) or by the
 * twelve-argument one; from is set separately through setFrom. getCookieSet turns the single
 * cookies string into a set of trimmed entries.
 */
package com.galmebex.tools.snslogin.member;

import java.util.HashSet;

/**
 * A web member's login data (account, um2 and cookies, profile fields, where the login came
 * from). MemberListActivity returns it as json (memberDataJson), and WebMemberDBHelper stores it.
 */
public class WebMemberData {

    public enum WebMemberFrom {
        UDN, FB, GOOGLE, LINE;

        /** The enum for a stored name; an unknown or empty name gives UDN. */
        public static WebMemberFrom getFromForString(String from) {
            // Matching ignores case: "fb" or "Fb" gives FB, "twitter" walks all values without a
            // match and falls through to UDN, and null skips the loop entirely.
            if (from != null) {
                for (WebMemberFrom value : values()) {
                    if (value.name().equalsIgnoreCase(from)) {
                        return value;
                    }
                }
            }
            return UDN;
        }
    }

    /**
     * status and message are kept as received strings; nothing here interprets their values.
     */
    private String status;
    private String message;
    private String account;
    private String um2;
    private String udnmember;
    private String cookies;
    private String email;
    private String bindingMember;
    private String activeService;
    private String tokenBusiness;
    private String avatar;
    private String name;
    /**
     * Null until setFrom is called; neither constructor sets it.
     */
    private WebMemberFrom from;

    public WebMemberData() {
    }

    /**
     * Leaves every other field, from included, null.
     */
    public WebMemberData(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Arguments follow the field order, but from is not among them and must be set afterwards if
     * needed.
     */
    public WebMemberData(String status, String message, String account, String um2, String udnmember,
                         String cookies, String email, String bindingMember, String activeService,
                         String tokenBusiness, String avatar, String name) {
        this.status = status;
        this.message = message;
        this.account = account;
        this.um2 = um2;
        this.udnmember = udnmember;
        this.cookies = cookies;
        this.email = email;
        this.bindingMember = bindingMember;
        this.activeService = activeService;
        this.tokenBusiness = tokenBusiness;
        this.avatar = avatar;
        this.name = name;
    }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }

    public String getUm2() { return um2; }
    public void setUm2(String um2) { this.um2 = um2; }

    public String getUdnmember() { return udnmember; }
    public void setUdnmember(String udnmember) { this.udnmember = udnmember; }

    public String getCookies() { return cookies; }
    public void setCookies(String cookies) { this.cookies = cookies; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getBindingMember() { return bindingMember; }
    public void setBindingMember(String bindingMember) { this.bindingMember = bindingMember; }

    public String getActiveService() { return activeService; }
    public void setActiveService(String activeService) { this.activeService = activeService; }

    public String getTokenBusiness() { return tokenBusiness; }
    public void setTokenBusiness(String tokenBusiness) { this.tokenBusiness = tokenBusiness; }

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public WebMemberFrom getFrom() { return from; }
    public void setFrom(WebMemberFrom from) { this.from = from; }

    /**
     * The cookies split at ';' into "name=value" entries, or null when there are none.
     */
    public HashSet<String> getCookieSet() {
        // A null or blank string returns null rather than an empty set, so callers must check for
        // null before iterating.
        if (cookies == null || cookies.trim().isEmpty()) {
            return null;
        }
        HashSet<String> set = new HashSet<>();
        // Example: "a=1; ;b=2 " splits into "a=1", " " and "b=2 "; the blank piece is skipped and
        // the others trimmed, giving {a=1, b=2}. Being a HashSet, repeated entries collapse and
        // their order is lost.
        for (String cookie : cookies.split(";")) {
            if (!cookie.trim().isEmpty()) {
                set.add(cookie.trim());
            }
        }
        return set;
    }
}
