/*
 * A Room entity that also travels between screens as a Serializable value object. Room builds rows
 * through the no-argument constructor and the setters. Callers can instead use the two @Ignore
 * constructors: the shorter one leaves all UDN fields null, and the longer one sets every field.
 * Each of the seventeen fields has a plain getter and setter with no validation.
 */
package app.member;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The signed-in member, one row of the Room table `User` (see AppDatabase_Impl for its 16 columns).
 * It travels between screens as a Serializable ("user_data", "User", "user").
 * snsAccount comes with the member API's reply but is not stored.
 */
@Entity(tableName = "User")
public class MemberUser implements Serializable {

    /**
     * The primary key. The empty-string default keeps it non-null for an instance Room creates
     * before setUid runs.
     */
    @PrimaryKey
    @NonNull
    private String uid = "";

    /**
     * Stored as source_id; every other stored field uses its own name as its column name, which is
     * Room's default.
     */
    @ColumnInfo(name = "source_id")
    private String sourceId;

    // login type: 1 Facebook, 2 Google, 3 phone, 4 UDN (app.auth.LoginType)
    private int type;

    private String account;

    private String nickname;

    private String avatar;

    private String idToken;

    /**
     * A boxed Long, so this column accepts null where the int columns cannot; bindType is nullable
     * in the same way.
     */
    private Long tokenTimeStamp;

    private String email;

    @Ignore
    private String snsAccount;

    /**
     * 0 when the no-argument constructor is used.
     */
    private int points;

    // UDN member data kept only on this device
    private String um2;

    private String cookie;

    private String udnAccount;

    private String udnEmail;

    // the provider the UDN member signed in with (app.auth.SocialProvider value)
    private String udnTapFrom;

    // app.auth.BindState value
    private Integer bindType;

    public MemberUser() {
    }

    @Ignore
    public MemberUser(@NonNull String uid, String sourceId, int type, String account, String nickname, String avatar,
                      String idToken, Long tokenTimeStamp, String email, String snsAccount, int points, Integer bindType) {
        // Delegates with um2, cookie, udnAccount, udnEmail and udnTapFrom all null, so the member
        // has no UDN data until the setters add it.
        this(uid, sourceId, type, account, nickname, avatar, idToken, tokenTimeStamp, email, snsAccount, points,
                null, null, null, null, null, bindType);
    }

    @Ignore
    public MemberUser(@NonNull String uid, String sourceId, int type, String account, String nickname, String avatar,
                      String idToken, Long tokenTimeStamp, String email, String snsAccount, int points,
                      String um2, String cookie, String udnAccount, String udnEmail, String udnTapFrom, Integer bindType) {
        // Each argument is stored as given; snsAccount stays on the object and in its serialized
        // form, though Room does not write it.
        this.uid = uid;
        this.sourceId = sourceId;
        this.type = type;
        this.account = account;
        this.nickname = nickname;
        this.avatar = avatar;
        this.idToken = idToken;
        this.tokenTimeStamp = tokenTimeStamp;
        this.email = email;
        this.snsAccount = snsAccount;
        this.points = points;
        this.um2 = um2;
        this.cookie = cookie;
        this.udnAccount = udnAccount;
        this.udnEmail = udnEmail;
        this.udnTapFrom = udnTapFrom;
        this.bindType = bindType;
    }

    @NonNull
    public String getUid() { return uid; }

    public void setUid(@NonNull String uid) { this.uid = uid; }

    public String getSourceId() { return sourceId; }

    public void setSourceId(String sourceId) { this.sourceId = sourceId; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getAccount() { return account; }

    public void setAccount(String account) { this.account = account; }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getIdToken() { return idToken; }

    public void setIdToken(String idToken) { this.idToken = idToken; }

    public Long getTokenTimeStamp() { return tokenTimeStamp; }

    public void setTokenTimeStamp(Long tokenTimeStamp) { this.tokenTimeStamp = tokenTimeStamp; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getSnsAccount() { return snsAccount; }

    public void setSnsAccount(String snsAccount) { this.snsAccount = snsAccount; }

    public int getPoints() { return points; }

    public void setPoints(int points) { this.points = points; }

    public String getUm2() { return um2; }

    public void setUm2(String um2) { this.um2 = um2; }

    public String getCookie() { return cookie; }

    public void setCookie(String cookie) { this.cookie = cookie; }

    public String getUdnAccount() { return udnAccount; }

    public void setUdnAccount(String udnAccount) { this.udnAccount = udnAccount; }

    public String getUdnEmail() { return udnEmail; }

    public void setUdnEmail(String udnEmail) { this.udnEmail = udnEmail; }

    public String getUdnTapFrom() { return udnTapFrom; }

    public void setUdnTapFrom(String udnTapFrom) { this.udnTapFrom = udnTapFrom; }

    public Integer getBindType() { return bindType; }

    public void setBindType(Integer bindType) { this.bindType = bindType; }
}
