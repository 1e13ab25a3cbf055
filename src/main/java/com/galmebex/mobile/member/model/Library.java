/*
 * Nested Serializable model for a library response: a status code plus a DataBean holding the
 * library UID, name, logo and a list of AuthListBean entries, each describing one authentication
 * option by ID, type, URL and button, account and password texts. The outer class has no
 * constructor, so its fields start as null and 0 until set. The nested classes take every field up
 * front. Every class in the tree implements Serializable, so a whole Library can be passed between
 * Android components in one piece.
 */
package com.galmebex.mobile.member.model;

import java.io.Serializable;
import java.util.List;

public class Library implements Serializable {

    /**
     * Stays null until setData is called, so callers must check it before reading.
     */
    private DataBean data;
    /**
     * Defaults to 0 on a new instance.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Static, so it can be built and serialized without an outer Library instance; the list given
     * for authList must also be a serializable implementation for Java serialization of the whole
     * tree to succeed.
     */
    public static class DataBean implements Serializable{

        private String uid;
        private String libname;
        private String logo;
        /**
         * Stored by reference, not copied: later changes to the list passed in show through
         * getAuthList.
         */
        private List<AuthListBean> authList;

        public DataBean(String uid, String libname, String logo, List<AuthListBean> authList) {
            this.uid = uid;
            this.libname = libname;
            this.logo = logo;
            this.authList = authList;
        }

        public List<AuthListBean> getAuthList() {
            return authList;
        }

        public String getLibname() {
            return libname;
        }

        public String getLogo() {
            return logo;
        }

        public String getUid() {
            return uid;
        }

        public void setAuthList(List<AuthListBean> authList) {
            this.authList = authList;
        }

        public void setLibname(String libname) {
            this.libname = libname;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * One authentication option for the library; all six values are fixed at construction and
         * afterwards change only through the setters.
         */
        public static class AuthListBean implements Serializable{

            private int authId;
            private String auth_type;
            private String auth_url;
            private String buttonText;
            private String accountText;
            private String passwordText;

            public AuthListBean(int authId, String auth_type, String auth_url, String buttonText, String accountText, String passwordText) {
                this.authId = authId;
                this.auth_type = auth_type;
                this.auth_url = auth_url;
                this.buttonText = buttonText;
                this.accountText = accountText;
                this.passwordText = passwordText;
            }

            public String getAccountText() {
                return accountText;
            }

            public int getAuthId() {
                return authId;
            }

            public String getAuth_type() {
                return auth_type;
            }

            public String getAuth_url() {
                return auth_url;
            }

            public String getButtonText() {
                return buttonText;
            }

            public String getPasswordText() {
                return passwordText;
            }

            public void setAccountText(String accountText) {
                this.accountText = accountText;
            }

            public void setAuthId(int authId) {
                this.authId = authId;
            }

            public void setAuth_type(String auth_type) {
                this.auth_type = auth_type;
            }

            public void setAuth_url(String auth_url) {
                this.auth_url = auth_url;
            }

            public void setButtonText(String buttonText) {
                this.buttonText = buttonText;
            }

            public void setPasswordText(String passwordText) {
                this.passwordText = passwordText;
            }
        }
    }
}
