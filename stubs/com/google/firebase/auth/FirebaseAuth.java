/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls (mobile.member: UserDataManager, FacebookLoginManager, GoogleSignInManager,
 * PhoneFragment, UdnFragment; app/member/UdnMemberRepository) and holds only what they use.
 * There is no Firebase Auth service here: the stand-in signs in the user that a credential or
 * custom token names and keeps that user on the device; the program's servers decide the member.
 */
package com.google.firebase.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The sign-in entry point. A sign-in keeps the user in the application's preferences, as Firebase
 * keeps its user on the device, so getCurrentUser() answers that user across the program's starts
 * until signOut().
 */
public class FirebaseAuth {
    private static final String STORE = "firebase_auth_stand_in";
    private static FirebaseAuth instance;

    protected FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        SharedPreferences store = store();
        String uid = store.getString("uid", null);
        return uid == null ? null : new SignedInUser(uid, store.getString("provider", ""));
    }

    /**
     * Phone credentials sign in the number's user when their code is the one sent for their
     * verification id; Facebook and Google credentials sign in the user of their token.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            String number = PhoneAuthProvider.verify((PhoneAuthCredential) credential);
            if (number == null) {
                return Tasks.forException(new FirebaseException("The SMS verification code is invalid"));
            }
            return signIn(uid("phone:" + number), "phone");
        }
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed"));
        }
        return signIn(uid(credential.getProvider() + ":" + credential.token), credential.getProvider());
    }

    /** A custom token (a JWT from the member Lambda) signs in the user of its "uid" claim. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        try {
            String uid = parts.length == 3 ? new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8)).getString("uid") : "";
            if (!uid.isEmpty()) {
                return signIn(uid, "custom");
            }
        } catch (JSONException | IllegalArgumentException e) {
            // falls through: not a custom token
        }
        return Tasks.forException(new FirebaseException("The custom token format is incorrect"));
    }

    /** Forgets the signed-in user. */
    public void signOut() {
        store().edit().clear().commit();
    }

    private Task<AuthResult> signIn(String uid, String provider) {
        store().edit().putString("uid", uid).putString("provider", provider).commit();
        FirebaseUser user = new SignedInUser(uid, provider);
        return Tasks.forResult(() -> user);
    }

    /** A stable uid for a provider's account, as Firebase gives one user per account. */
    private static String uid(String account) {
        return UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** The running application's preferences (the stand-in has no context of its own). */
    private static SharedPreferences store() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application is running", e);
        }
    }

    /** The signed-in user: its ID token is an unsigned JWT naming the user, valid for an hour. */
    private static final class SignedInUser extends FirebaseUser {
        private final String uid;
        private final String provider;

        SignedInUser(String uid, String provider) {
            this.uid = uid;
            this.provider = provider;
        }

        @Override
        public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
            long now = System.currentTimeMillis() / 1000;
            try {
                JSONObject claims = new JSONObject().put("sub", uid).put("user_id", uid).put("iat", now)
                        .put("exp", now + 3600).put("firebase", new JSONObject().put("sign_in_provider", provider));
                return Tasks.forResult(new GetTokenResult(part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                        + part(claims.toString()) + ".", now + 3600));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public List<? extends UserInfo> getProviderData() {
            return Collections.emptyList();
        }

        private static String part(String json) {
            return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
