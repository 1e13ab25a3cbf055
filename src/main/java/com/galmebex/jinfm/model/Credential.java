package com.galmebex.jinfm.model;

import app.api.CredentialUpdateTask;

import member.profile.CredentialCallback;

/**
 * The member's profile as the credentials API returns it (decrypted): id, account, nickname,
 * avatar, source id, login type, email, SNS account and points. patchCredentialData sends a
 * change and fills this object with the answer.
 */
public class Credential {
    private String id;
    private String account;
    private String nickname;
    private String avatar;
    private String source_id;
    private int type;
    private String email;
    private String sns_account;
    private int points;

    /**
     * PATCHes body (JSON) to url with the bearer token; on success this object holds the returned
     * profile and callback.onCredentialFetched gets it, otherwise callback.onLoadFailed runs.
     */
    public void patchCredentialData(CredentialCallback callback, String url, String token, String body) {
        CredentialUpdateTask task = new CredentialUpdateTask(this, url, token, body);
        task.setCallback(new CredentialUpdateTask.CredentialCallback() {
            @Override
            public void OnReceiveTaskStart() {
            }

            @Override
            public void OnReceiveTaskSuccess(Credential credential) {
                callback.onCredentialFetched(credential);
            }

            @Override
            public void OnReceiveTaskFailed() {
                callback.onLoadFailed();
            }
        });
        task.execute();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSns_account() {
        return sns_account;
    }

    public void setSns_account(String sns_account) {
        this.sns_account = sns_account;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
