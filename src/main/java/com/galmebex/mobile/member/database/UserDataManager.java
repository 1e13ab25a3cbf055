/*
 * Keeps the signed-in member's local state in two places: a process-wide Room database with member
 * and business-user rows, and a private SharedPreferences file whose uid entry marks which member
 * row is current. Member reads and updates look up that stored uid first, while business-user
 * calls are keyed by the bid passed in. executeUserIdTokenRefresh forces a new Firebase ID token,
 * hands it to IdTokenRefreshTask on the thread pool, and relays the task's outcome to the
 * registered listener. signOut ends the Firebase and Google sessions and deletes the current
 * member row on a background thread. Room's default builder rejects queries on the main thread, so
 * callers must run the DAO-backed methods off it.
 */
package com.galmebex.mobile.member.database;

import app.member.BusinessUser;
import app.member.MemberUser;

import app.local.UserRepository;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.galmebex.mobile.kotlin.data.local.AppDatabase;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.google.GoogleSignInManager;
import com.galmebex.mobile.member.task.IdTokenRefreshTask;

import java.util.List;

//封裝與User資料相關的動作, ex: 向database更新token, 向database更新user資料, 透過shared preferences更新目前登入的user正在使用的uid, 依照google/facebook firebase auth登出回復初始狀態
public class UserDataManager {
    /**
     * Used for resource strings, Google sign-out and the refresh task; it is held as given, not
     * converted to the application context.
     */
    private Context mContext;
    /**
     * Always assigned from getSharedDatabase, so every manager in the process works on the same
     * instance.
     */
    private AppDatabase database;

    private FirebaseAuth firebaseAuth;
    /**
     * Holds the current member's uid under the pref_user_uid key; insertUserData writes it, and
     * the member read and update methods look it up.
     */
    private SharedPreferences sharedPref;
    /**
     * Receives token refresh results; the callbacks inside the refresh flow skip it when it is
     * null.
     */
    private OnIdTokenRefreshListener refreshListener;

    /**
     * Process-wide cache, rebuilt whenever the application context differs from sDatabaseContext.
     */
    private static AppDatabase sDatabase;
    private static Context sDatabaseContext;

    /**
     * Returns the cached database, building it on first use or when the caller's application
     * context differs from the cached one. Synchronized so two threads cannot build two instances,
     * and keyed to the application context so the cache never holds an Activity.
     */
    public static synchronized AppDatabase getSharedDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        if (sDatabase == null || sDatabaseContext != appContext) {
            sDatabaseContext = appContext;
            // Every step from version 1 to 10 is listed because Room needs an unbroken migration
            // path from any installed version.
            sDatabase = Room.databaseBuilder(appContext, AppDatabase.class, appContext.getString(R.string.user_database_name)).addMigrations(UserRepository.migration1To2, UserRepository.migration2To3, UserRepository.migration3To4, UserRepository.migration4To5, UserRepository.migration5To6, UserRepository.migration6To7, UserRepository.migration7To8, UserRepository.migration8To9, UserRepository.migration9To10).build();
        }
        return sDatabase;
    }

    /**
     * Leaves the refresh listener unset; executeUserIdTokenRefresh expects one to be supplied
     * through setOnIdTokenRefreshListener first.
     */
    public UserDataManager(Context context) {
        mContext = context;
        firebaseAuth = FirebaseAuth.getInstance();
        database = getSharedDatabase(context);
        sharedPref = context.getSharedPreferences(context.getString(R.string.pref_user_key), Context.MODE_PRIVATE);
    }

    /**
     * Outcome of executeUserIdTokenRefresh. onExpired arrives only after this manager has already
     * called signOut.
     */
    public interface OnIdTokenRefreshListener {
        void onSuccess(@NonNull String token, @NonNull MemberUser user);
        void onExpired();
        void onFailed();
    }

    public UserDataManager(Context context, OnIdTokenRefreshListener listener) {
        mContext = context;
        firebaseAuth = FirebaseAuth.getInstance();
        database = getSharedDatabase(context);
        sharedPref = context.getSharedPreferences(context.getString(R.string.pref_user_key), Context.MODE_PRIVATE);
        refreshListener = listener;
    }

    /**
     * Deletes every business-user row, dropping all stored tokens at once.
     */
    public void clearAllIdToken() {
        if (database != null) {
            database.businessUserDao().clearAllBusinessUsers();
        }
    }

    /**
     * Ends the Google Sign-In session; signOut calls this right after the Firebase sign-out.
     */
    public void clearGoogleRelativeAuth() {
        GoogleSignInManager googleSignInManager = new GoogleSignInManager(mContext);
        googleSignInManager.getSignInClient().signOut();
    }

    public void clearIdTokenByBusinessId(String bid) {
        if (database != null) {
            database.businessUserDao().clearBusinessUser(bid);
        }
    }

    /**
     * Refreshes tokens for business bid and cid: Firebase mints a new ID token, which goes with
     * its expiry and the stored uid to IdTokenRefreshTask. When no Firebase user is signed in,
     * nothing runs and no listener method fires.
     */
    public void executeUserIdTokenRefresh(String bid, String cid) {
        if (database == null || sharedPref == null) {
            refreshListener.onFailed();
        } else {
            String uid = sharedPref.getString(mContext.getString(R.string.pref_user_uid), "");
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            if (firebaseUser != null) {
                // true forces a network refresh instead of returning a cached token.
                Task<GetTokenResult> userTokenTask = firebaseUser.getIdToken(true);
                // On failure both listeners run, but the complete listener acts only on success,
                // so onFailed is sent once.
                userTokenTask.addOnFailureListener(e -> {
                    if (refreshListener != null) {
                        refreshListener.onFailed();
                    }
                    e.printStackTrace();
                }).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        IdTokenRefreshTask refreshTask = new IdTokenRefreshTask(mContext, cid, uid, task.getResult().getToken(), task.getResult().getExpirationTimestamp(), database, new IdTokenRefreshTask.OnRefreshCompleteListener() {
                            @Override
                            public void onSuccess(@NonNull String token, @NonNull MemberUser user) {
                                if (refreshListener != null) {
                                    refreshListener.onSuccess(token, user);
                                }
                            }

                            @Override
                            public void onExpired() {
                                // Firebase and Google sessions end before the listener hears of
                                // the expiry; the member row may still be deleting on signOut's
                                // thread.
                                signOut();
                                if (refreshListener != null) {
                                    refreshListener.onExpired();
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (refreshListener != null) {
                                    refreshListener.onFailed();
                                }
                            }
                        }, bid);
                        // Runs on the shared pool so the task is not queued behind other
                        // AsyncTasks on the default serial executor.
                        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        }
    }

    /**
     * Returns null, not an empty list, when no database is held.
     */
    public List<BusinessUser> getAllBusinessUser() {
        if (database != null) {
            return database.businessUserDao().getAll();
        }
        return null;
    }

    public BusinessUser getBusinessUser(String bid) {
        if (database != null) {
            return database.businessUserDao().getBusinessUserByBid(bid);
        }
        return null;
    }

    public AppDatabase getDatabaseObject() {
        return database;
    }

    /**
     * Finds the member whose uid is stored in preferences; with no stored uid the lookup uses the
     * empty string.
     */
    public MemberUser getUser() {
        if (database != null && sharedPref != null) {
            String uid = sharedPref.getString(mContext.getString(R.string.pref_user_uid), "");
            return database.userDao().getUserById(uid);
        } else {
            return null;
        }
    }

    /**
     * Upsert keyed by bid. It is skipped when the uid is null or the bid is the string "-1".
     * Otherwise it inserts when no row has this bid, or overwrites every stored column of the
     * existing row; a second call with bid "7" replaces the data from the first.
     */
    public void insertBusinessUser(BusinessUser businessUser) {
        if (database != null && businessUser != null && businessUser.getUid() != null && !businessUser.getBid().equals("-1")) {
            if (database.businessUserDao().countByBid(businessUser.getBid()) == 0) {
                database.businessUserDao().insertBusinessUser(businessUser);
            } else {
                database.businessUserDao().updateBusinessUser(businessUser.getBid(), businessUser.getCid(), businessUser.getUid(), businessUser.getIdToken(), businessUser.getLibToken(), businessUser.getAccount(), businessUser.getDate());
            }
        }
    }

    /**
     * Marks user as current in preferences before touching the database. It then inserts a new
     * row, or updates an existing one: avatar and nickname only when non-null, points always. A
     * user object with no nickname therefore keeps the stored one.
     */
    public void insertUserData(MemberUser user) {
        if (database != null && sharedPref != null && user != null) {
            sharedPref.edit().putString(mContext.getString(R.string.pref_user_uid), user.getUid()).apply();
            if (database.userDao().countUsers(user.getUid()) == 0) {
                database.userDao().insertUser(user);
            } else {
                if (user.getAvatar() != null) {
                    database.userDao().updateAvatar(user.getUid(), user.getAvatar());
                }
                if (user.getNickname() != null) {
                    database.userDao().updateNickname(user.getUid(), user.getNickname());
                }
                database.userDao().updatePoints(user.getUid(), user.getPoints());
            }
        }
    }

    public void setOnIdTokenRefreshListener(OnIdTokenRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Sign-out from Firebase and Google happens at once; the member row is deleted later on a new
     * thread, so it can still be read right after this returns. Errors in that lookup or delete
     * are printed and not rethrown.
     */
    public void signOut() {
        if (database != null && sharedPref != null) {
            firebaseAuth.signOut();
            clearGoogleRelativeAuth();
            Thread thread = new Thread(() -> {
                try {
                    // Defaults to null here, unlike the empty string the other uid lookups use.
                    String uid = sharedPref.getString(mContext.getString(R.string.pref_user_uid), null);
                    MemberUser user = database.userDao().getUserById(uid);
                    database.userDao().deleteUser(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();
        }
    }

    /**
     * Changes only the token columns of the row with this bid; no row is created when the bid is
     * unknown.
     */
    public void updateBusinessIdToken(String bid, String libToken, String idToken) {
        if (database != null) {
            database.businessUserDao().updateBusinessUserIdToken(bid, libToken, idToken);
        }
    }

    public void updateBusinessTokenTimeStamp(String bid, String libToken, long timeStamp) {
        if (database != null) {
            database.businessUserDao().updateTokenTimeStamp(bid, libToken, timeStamp);
        }
    }

    /**
     * Replaces the row matching the user's uid and ignores users not already stored; unlike
     * insertUserData, it leaves the current uid in preferences unchanged.
     */
    public void updateUser(MemberUser user) {
        if (database != null && sharedPref != null) {
            String uid = user.getUid();
            if (database.userDao().countUsers(uid) != 0) {
                database.userDao().updateUser(user);
            }
        }
    }

    /**
     * This updater and the nickname and points ones below act on the current uid, and do nothing
     * when that member has no row.
     */
    public void updateUserAvatar(String uri) {
        if (database != null && sharedPref != null) {
            String uid = sharedPref.getString(mContext.getString(R.string.pref_user_uid), "");
            if (database.userDao().countUsers(uid) != 0) {
                database.userDao().updateAvatar(uid, uri);
            }
        }
    }

    public void updateUserNickName(String nickName) {
        if (database != null && sharedPref != null) {
            String uid = sharedPref.getString(mContext.getString(R.string.pref_user_uid), "");
            if (database.userDao().countUsers(uid) != 0) {
                database.userDao().updateNickname(uid, nickName);
            }
        }
    }

    public void updateUserPoints(int points) {
        if (database != null && sharedPref != null) {
            String uid = sharedPref.getString(mContext.getString(R.string.pref_user_uid), "");
            if (database.userDao().countUsers(uid) != 0) {
                database.userDao().updatePoints(uid, points);
            }
        }
    }
}
