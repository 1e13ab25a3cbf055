/*
 * An Android Application subclass that keeps the app's process-wide state in static fields: the
 * member user, the chosen business user with its account ID and token, and the device IDs used for
 * analytics. onCreate loads the cached IDs from SettingsStore, starts async fetches that replace
 * them, builds the analytics reporter, user data manager and business login manager, and loads the
 * member user on a worker thread. The static helpers reach these objects, so onCreate must have
 * run before any of them is called. The lazy getters build repositories and view models around one
 * shared pair of data sources. runOnInit holds tasks back until the app instance ID fetch has
 * finished.
 */
package com.galmebex.jinfm;

import app.member.BusinessUser;
import app.member.MemberUser;

import app.favorite.ChannelRepository;
import app.favorite.FavoriteRepositoryImpl;
import app.favorite.LocalRepository;
import app.favorite.MediaRepositoryImpl;
import app.favorite.MembershipRepository;
import app.favorite.PlaybackRepository;

import app.http.FavoriteLocalDataSource;
import app.http.HttpConfigImpl;

import app.network.FavoriteRemoteDataSource;
import app.network.RemoteApiRepository;

import app.channel.views.HomeViewModel;
import app.channel.views.MembershipViewModel;

import app.api.ApiClient;
import app.push.PushService;
import app.analytics.AnalyticsReporter;
import app.api.EpisodeCache;
import app.auth.SourceType;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.mobile.member.business.BusinessLoginManager;
import com.galmebex.mobile.member.database.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.search.SearchViewModel;

/**
 * Implements OnIdTokenRefreshListener because onCreate registers this instance on userDataManager;
 * the three callbacks below pass token refresh results on to the stored tokenRefreshCallback.
 */
public class JinFMApplication extends Application implements UserDataManager.OnIdTokenRefreshListener {

    /**
     * These three IDs start empty; onCreate replaces the first two with cached values, and each is
     * overwritten when its async fetch succeeds.
     */
    private static String installationId = "";
    private static String appInstanceId = "";
    private static String appSetId  = "";
    private static BusinessLoginManager businessLoginManager;
    private static TokenRefreshCallback tokenRefreshCallback;
    private static AnalyticsReporter analyticsReporter;
    private static UserDataManager userDataManager;
    /**
     * Raw list of BusinessUser rows, filled on a worker thread by loadBusinessUsers; it stays null
     * until then, and every lookup below skips it when null.
     */
    private static List businessUserList;
    private static BusinessUser currentBusinessUser;
    /**
     * accountId and accountToken are written by setBusinessUser and switchBusinessUser, and
     * buildTrackingKey also overwrites accountId.
     */
    private static String accountId;
    private static String accountToken;
    private static AppSetIdListener appSetIdListener;
    private static String clientName = "";
    private static int versionCode;
    private static LogoutListener logoutListener;
    private static MemberUser currentUser;
    private static JinFMApplication instance;
    private static String areaName = "";
    private ChannelRepository channelRepository;
    private LocalRepository localRepository;
    private MembershipRepository remoteRepository;
    private HomeViewModel homeViewModel;
    private PushService pushService;
    private SearchViewModel searchViewModel;
    private ApiClient apiClient;
    private MembershipViewModel membershipViewModel;

    /**
     * One instance of each data source; every repository built by the lazy getters wraps these
     * same two objects.
     */
    private final FavoriteLocalDataSource localDataSource = new HttpConfigImpl();
    private final FavoriteRemoteDataSource remoteDataSource = new RemoteApiRepository();
    private static EpisodeCache episodeCache;
    /**
     * pendingInitTasks and initDone are read and written only while holding the pendingInitTasks
     * lock.
     */
    private final List<Runnable> pendingInitTasks = new ArrayList<>();
    private boolean initDone = false;
    /**
     * Runs on the main thread; a message with what 0 carries a MemberUser under the key "User",
     * and returning false lets the Handler's own handleMessage run as well.
     */
    private static final Handler userUpdateHandler = new Handler(Looper.getMainLooper(), (msg) -> {
        if (0 == msg.what)
            setCurrentUser((MemberUser) msg.getData().getSerializable("User"));
        return false;
    });

    /**
     * Returns null until onCreate has set instance.
     */
    public static synchronized JinFMApplication getInstance() {
        return instance;
    }

    /**
     * For example, 7 gives "7-2P".
     */
    public static String formatIdWithSuffix(int id) {
        return id + "-2P";
    }

    public static MemberUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Gives "00000" when no member user is loaded.
     */
    public static String getCurrentUserNo() {
        return null == currentUser ? "00000" : currentUser.getUid();
    }

    /**
     * getCurrentUser must be non-null here or this throws; types 1 to 4 map to string resources
     * and any other type gives "".
     */
    public static String getLoginTypeLabel() {
        switch (getCurrentUser().getType()) {
            case 1:
                return instance.getString(R.string.logintype_gmail);
            case 2:
                return instance.getString(R.string.logintype_google);
            case 3:
                return instance.getString(R.string.logintype_apple);
            case 4:
                return instance.getString(R.string.logintype_yahoo);
            default:
                return "";
        }
    }

    public static void logOut() {
        // accountId and accountToken are left as they are; only the client name and the business
        // user are cleared.
        businessLoginManager.logOut("Bundle_API_Prod", accountId);
        clientName = "";
        currentBusinessUser = null;
    }

    /**
     * Each call replaces the login manager's listener, and currentBusinessUser must be non-null.
     * Only a successful refresh reaches tokenCallback; the failure and success callbacks do
     * nothing, so the callback is not called when the refresh fails.
     */
    public static void refreshTokenWith(TokenCallback tokenCallback) {
        businessLoginManager.setLoginListener(new BusinessLoginManager.onLoginResultListener() {
            @Override
            public void onBusinessIdTokenRefresh(String businessId, String businessUserId, String idToken) {
                if (null != tokenCallback)
                    tokenCallback.onTokenReceived(idToken);
                // After a refresh, the business user is reloaded from storage with trustStoredUser
                // true, so the stored row replaces the in-memory one.
                switchBusinessUser(true, getAccountId(), getAccountToken());
            }

            @Override
            public void onBusinessLoginFailed(int i, SourceType sourceType) {
            }

            @Override
            public void onBusinessLoginSuccess(BusinessUser businessUser) {
            }
        });
        businessLoginManager.refreshIdToken("Bundle_API_Prod", currentBusinessUser.getBid(), currentBusinessUser.getUid());
    }

    /**
     * Returns without doing anything before onCreate or with no member user. A null callback keeps
     * the previously stored one. The result comes back through onExpired, onFailed or onSuccess.
     */
    public static void refreshUserIdToken(TokenRefreshCallback tokenRefreshCallback) {
        if (null == userDataManager)
            return;
        if (null == currentUser)
            return;
        if (null != tokenRefreshCallback)
            JinFMApplication.tokenRefreshCallback = tokenRefreshCallback;
        userDataManager.executeUserIdTokenRefresh("Bundle_API_Prod", installationId);
    }

    /**
     * appSetId stays empty until the task succeeds; a listener set after that point is not called
     * back, and a failure sets no value and calls nothing.
     */
    private void fetchAppSetId() {
        AppSetIdClient client = AppSet.getClient(this);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        task.addOnSuccessListener((result -> {
            appSetId = result.getId();
            if (null != appSetIdListener)
                appSetIdListener.onAppSetIdReady();
        }));
    }

    /**
     * A successful fetch is also saved in SettingsStore, so the next onCreate starts with it; on
     * failure the cached value stays in use.
     */
    private static void fetchInstallationId() {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                installationId = task.getResult();
                new SettingsStore(instance).setFirebaseInstallationId(installationId);
            } else
                Log.e("Installations", "Unable to get Installation ID");
        });
    }

    /**
     * Needs onCreate to have set analyticsReporter and instance; with no member user the user ID
     * sent is "".
     */
    public static void reportAccess(String token) {
        analyticsReporter.report(instance,
                FirebaseApp.getInstance().getOptions().getProjectId(),
                token, installationId,
                null != getCurrentUser() ? getCurrentUser().getUid() : "");
    }

    /**
     * Asynchronous: code that reads businessUserList right after this call may still see null or
     * the old list.
     */
    public static void loadBusinessUsers() {
        new Thread(() -> {
            businessUserList = userDataManager.getAllBusinessUser();
        }).start();
    }

    public static void setAreaName(String areaName) {
        JinFMApplication.areaName = areaName;
    }

    public static void setClientName(String clientName) {
        JinFMApplication.clientName = clientName;
    }

    public static void setFragmentManager(FragmentManager fragmentManager) {
        businessLoginManager.setFragmentManager(fragmentManager);
    }

    /**
     * The business user's bid becomes accountId and its cid becomes accountToken.
     */
    public static void setBusinessUser(BusinessUser businessUser) {
        accountId = businessUser.getBid();
        accountToken = businessUser.getCid();
        currentBusinessUser = businessUser;
    }

    /**
     * The ID and token are set at once; the stored lookup then runs on a worker thread. With
     * trustStoredUser true, the stored user is taken as is, and a missing one clears
     * currentBusinessUser. With trustStoredUser false, the user is kept only if it has a non-empty
     * ID token. When the lookup replaces the token, it comes from the stored cid; otherwise the
     * passed cid stays.
     */
    public static void switchBusinessUser(boolean trustStoredUser, String bid, String cid) {
        accountId = bid;
        accountToken = cid;
        new Thread(() -> {
            if (trustStoredUser) {
                BusinessUser businessUser = userDataManager.getBusinessUser(bid);
                currentBusinessUser = businessUser;
                if (null != businessUser) {
                    accountToken = businessUser.getCid();
                }
                return;
            }
            BusinessUser businessUser = userDataManager.getBusinessUser(bid);
            if (null != businessUser && null != businessUser.getIdToken() && !TextUtils.isEmpty(businessUser.getIdToken())) {
                currentBusinessUser = businessUser;
                accountToken = businessUser.getCid();
            } else {
                currentBusinessUser = null;
            }
        }).start();
    }

    public static void setLogoutListener(LogoutListener logoutListener) {
        JinFMApplication.logoutListener = logoutListener;
    }

    public static void setCurrentUser(MemberUser user) {
        JinFMApplication.currentUser = user;
    }

    /**
     * Sets the business (library) user whose authorization playback uses; null clears it.
     */
    public static void setAuthorizedClient(BusinessUser businessUser) {
        currentBusinessUser = businessUser;
    }

    /**
     * Does nothing if userDataManager is not set yet; any exception is caught and printed, so
     * callers get no failure signal.
     */
    public static void signOutUser() {
        try {
            if (null != userDataManager) {
                userDataManager.signOut();
                // This check must run before setCurrentUser(null), otherwise the type-2 user's
                // Google auth would never be cleared.
                if (null != getCurrentUser() && getCurrentUser().getType() == 2)
                    userDataManager.clearGoogleRelativeAuth();
                setCurrentUser(null);
                if (null != logoutListener)
                    logoutListener.onLogout();
                // Runs after the user is cleared, so the report carries an empty user ID.
                JinFMApplication.reportAccess(new SettingsStore(instance).getFirebaseToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage is written first, then the in-memory user is replaced with the passed object.
     */
    public static void updateUser(MemberUser user) {
        userDataManager.updateUser(user);
        currentUser = user;
    }

    /**
     * Rereads the user from storage after the update so currentUser carries the new points; runs
     * on the caller's thread.
     */
    public static void updateUserPoints(int i) {
        userDataManager.updateUserPoints(i);
        currentUser = userDataManager.getUser();
    }

    @Override
    public void onExpired() {
        if (null != tokenRefreshCallback)
            tokenRefreshCallback.onExpired();
    }

    @Override
    public void onFailed() {
        if (null != tokenRefreshCallback)
            tokenRefreshCallback.onFailed();
    }

    /**
     * A refresh that arrives after sign-out (currentUser null) is dropped and the callback is not
     * told.
     */
    @Override
    public void onSuccess(String newToken, MemberUser user) {
        if (null == currentUser)
            return;
        currentUser = user;
        if (null != tokenRefreshCallback)
            tokenRefreshCallback.onSuccess();
    }

    /**
     * Package-private; the listener in refreshTokenWith reads these to reload the business user.
     */
    static String getAccountToken() {
        return accountToken;
    }

    static String getAccountId() {
        return accountId;
    }

    /**
     * A null area name comes back as "".
     */
    public static String getAreaName() {
        return TextUtils.isEmpty(areaName) ? "" : areaName;
    }

    /**
     * Finds the business user whose bid equals the given one. For example, with bid = 12: a library
     * account "abc" gives "12_abc", another type gives "12_" plus the installation ID, and no match
     * gives "12_00000". Only bid = -1 puts accountId in front.
     */
    public static String buildBusinessKey(int bid) {
        BusinessUser businessUser = null;
        if (null != businessUserList)
            for (int j = 0; j < businessUserList.size(); j++)
                if (((BusinessUser) businessUserList.get(j)).getBid().equals(String.valueOf(bid))) {
                    businessUser = (BusinessUser) businessUserList.get(j);
                    break;
                }
        if (null != businessUser)
            if (businessUser.getType() == SourceType.LIBRARY.getValue())
                return (bid != -1 ? bid : accountId) + "_" + businessUser.getAccount();
            else
                return (bid != -1 ? bid : accountId) + "_" + installationId;
        else
            return (bid != -1 ? bid : accountId) + "_" + "00000";
    }

    public static String getAccountTokenValue() {
        return accountToken;
    }

    public static String getAccountIdValue() {
        return accountId;
    }

    public static String getClientName() {
        return clientName;
    }

    /**
     * bid must be non-null: an empty bid falls back to accountId, a non-empty one overwrites
     * accountId. currentBusinessUser is used when set, even if its bid differs; only otherwise is
     * the list searched. Each pair of branches on "-1" builds the same string. For example, bid
     * "5" with a library user of account "abc" gives "5_abc_lib-2B", and with no user found gives
     * "5_00000_notlogin-2B".
     */
    public static String buildTrackingKey(String bid) {
        if (bid.isEmpty())
            bid = accountId;
        else
            accountId = bid;
        BusinessUser businessUser = currentBusinessUser;
        if (null == businessUser) {
            if (null != businessUserList) {
                for (int i = 0; i < businessUserList.size(); i++)
                    if (Objects.equals(((BusinessUser) businessUserList.get(i)).getBid(), bid)) {
                        businessUser = (BusinessUser) businessUserList.get(i);
                        break;
                    }
            }
        }
        if (null != businessUser)
            if (businessUser.getType() == SourceType.LIBRARY.getValue())
                if (Objects.equals(bid, "-1"))
                    return bid + "_" + businessUser.getAccount() + "_" + JinFMApplication.getUserType() + "-2B";
                else
                    return bid + "_" + businessUser.getAccount() + "_" + JinFMApplication.getUserType() + "-2B";
            else if (Objects.equals(bid, "-1"))
                return bid + "_" + installationId + "_" + JinFMApplication.getUserType() + "-2B";
            else
                return bid + "_" + installationId + "_" + JinFMApplication.getUserType() + "-2B";
        else if (Objects.equals(bid, "-1"))
            return bid + "_" + "00000" + "_" + JinFMApplication.getUserType() + "-2B";
        else
            return bid + "_" + "00000" + "_" + JinFMApplication.getUserType() + "-2B";
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static BusinessUser getBusinessUser() {
        return currentBusinessUser;
    }

    /**
     * Uses currentBusinessUser, else the list row whose bid equals accountId; only a library-type
     * user gives "lib", every other case gives "notlogin".
     */
    public static String getUserType() {
        BusinessUser businessUser = currentBusinessUser;
        if (null == businessUser) {
            if (null != businessUserList) {
                for (int i = 0; i < businessUserList.size(); i++)
                    if (Objects.equals(((BusinessUser) businessUserList.get(i)).getBid(), accountId)) {
                        businessUser = (BusinessUser) businessUserList.get(i);
                        break;
                    }
            }
        }
        return null != businessUser && businessUser.getType() == SourceType.LIBRARY.getValue() ? "lib" : "notlogin";
    }

    /**
     * Static and shared across the process; the cache is created on the first call.
     */
    public static EpisodeCache getDataStore() {
        if (null == episodeCache)
            episodeCache = new EpisodeCache();
        return episodeCache;
    }

    /**
     * The HomeViewModel is built on the shared remote and local repositories and kept for later
     * calls.
     */
    public HomeViewModel getUserService() {
        if (null == homeViewModel)
            homeViewModel = new HomeViewModel(getRemoteRepository(), getLocalRepository());
        return homeViewModel;
    }

    /**
     * Built once as a PlaybackRepository over the shared data sources.
     */
    public LocalRepository getLocalRepository() {
        if (null == localRepository)
            localRepository = new PlaybackRepository(localDataSource, remoteDataSource);
        return localRepository;
    }

    public MembershipViewModel getBusinessService() {
        if (null == membershipViewModel)
            membershipViewModel = new MembershipViewModel(getRemoteRepository());
        return membershipViewModel;
    }

    /**
     * Created once and shared by getUserService, getBusinessService and getSearchViewModel.
     */
    public MembershipRepository getRemoteRepository() {
        if (null == remoteRepository)
            remoteRepository = new FavoriteRepositoryImpl(localDataSource, remoteDataSource);
        return remoteRepository;
    }

    public ApiClient getApiClient() {
        if (null == apiClient)
            apiClient = new ApiClient();
        return apiClient;
    }

    /**
     * Built on the shared channel repository; after clearPushService the next call builds a new
     * PushService around the same repository.
     */
    public PushService getPushService() {
        if (null == pushService)
            pushService = new PushService(getDataRepository());
        return pushService;
    }

    public SearchViewModel getSearchViewModel() {
        if (null == searchViewModel)
            searchViewModel = new SearchViewModel(getDataRepository(), getRemoteRepository());
        return searchViewModel;
    }

    public String getAppSetId() {
        return appSetId;
    }

    /**
     * runPendingInitTasks runs whether or not the fetch succeeds, so queued tasks are released
     * even when no app instance ID is available.
     */
    public void fetchAppInstanceId() {
        Task<String> task = FirebaseAnalytics.getInstance(instance.getApplicationContext()).getAppInstanceId();
        task.addOnCompleteListener((result) -> {
            if (result.isSuccessful()) {
                appInstanceId = result.getResult();
                new SettingsStore(instance).setFirebaseInstanceId(appInstanceId);
            } else
                Log.e("AppInstanceId", "Unable to get AppInstanceId");
            runPendingInitTasks();
        });
    }

    /**
     * Runs the task on the main thread once the analytics IDs are known (the app instance ID
     * fetch has finished, either way), at once if that has already happened. Analytics events
     * carry that ID as their device ID.
     */
    public void runOnInit(Runnable task) {
        // The check and the add share the lock with runPendingInitTasks, so a task cannot be added
        // after the queue was copied and then be lost.
        synchronized (pendingInitTasks) {
            if (!initDone) {
                pendingInitTasks.add(task);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * initDone is set, and the queue copied and cleared, under the lock; the tasks are then posted
     * outside it and run on the main thread in the order they were queued.
     */
    private void runPendingInitTasks() {
        List<Runnable> tasks;
        synchronized (pendingInitTasks) {
            initDone = true;
            tasks = new ArrayList<>(pendingInitTasks);
            pendingInitTasks.clear();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable task : tasks)
            handler.post(task);
    }

    public void setAppSetIdListener(AppSetIdListener appSetIdListener) {
        JinFMApplication.appSetIdListener = appSetIdListener;
    }

    /**
     * On a worker thread, nickname and avatar are written to storage and the user is reread; the
     * listener is called on that worker thread, and the message then sets currentUser again on the
     * main thread.
     */
    public void updateUserProfile(String nickname, String avatar, UserUpdateListener userUpdateListener) {
        new Thread(() -> {
            MemberUser memberUser;
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            userDataManager.updateUserNickName(nickname);
            userDataManager.updateUserAvatar(avatar);
            memberUser = currentUser = userDataManager.getUser();
            if (null != userUpdateListener)
                userUpdateListener.onUserUpdated(memberUser);
            bundle.putSerializable("User", currentUser);
            message.setData(bundle);
            userUpdateHandler.sendMessage(message);
        }).start();
    }

    /**
     * The next getPushService call builds a new instance.
     */
    public void clearPushService() {
        if (null != pushService)
            pushService = null;
    }

    /**
     * The next getSearchViewModel call builds a new instance.
     */
    public void clearSearchViewModel() {
        searchViewModel = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set first, because SettingsStore and the fetch callbacks use it.
        instance = this;
        // The cached IDs are loaded before the fetches start, so the getters return the last known
        // values until the new ones arrive.
        installationId = new SettingsStore(this).getFirebaseInstallationId();
        appInstanceId = new SettingsStore(instance).getFirebaseInstanceId();
        fetchInstallationId();
        fetchAppInstanceId();
        fetchAppSetId();
        analyticsReporter = new AnalyticsReporter(instance);
        userDataManager = new UserDataManager(instance);
        // Routes token refresh results to onExpired, onFailed and onSuccess on this object.
        userDataManager.setOnIdTokenRefreshListener(instance);
        businessLoginManager = new BusinessLoginManager(instance, "Bundle_API_Prod", null);
        // Loaded on a worker thread, so currentUser can still be null just after onCreate returns.
        new Thread(() -> currentUser = userDataManager.getUser()).start();
    }

    /**
     * This getter and getDataRepository share the channelRepository field, so both return the same
     * MediaRepositoryImpl, whichever is called first.
     */
    public ChannelRepository getTaskRepository() {
        if (null == channelRepository)
            channelRepository = new MediaRepositoryImpl(localDataSource, remoteDataSource);
        return channelRepository;
    }

    public ChannelRepository getDataRepository() {
        if (null == channelRepository)
            channelRepository = new MediaRepositoryImpl(localDataSource, remoteDataSource);
        return channelRepository;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    /**
     * Called from fetchAppSetId once the app set ID is stored.
     */
    public interface AppSetIdListener {
        void onAppSetIdReady();
    }

    public interface LogoutListener {
        void onLogout();
    }

    /**
     * Receives the ID token from a successful refreshTokenWith call.
     */
    public interface TokenCallback {
        void onTokenReceived(String token);
    }

    /**
     * Stored by refreshUserIdToken and called from this class's own onExpired, onFailed and
     * onSuccess.
     */
    public interface TokenRefreshCallback {
        void onExpired();

        void onFailed();

        void onSuccess();
    }

    /**
     * Called on the worker thread in updateUserProfile with the reread user.
     */
    public interface UserUpdateListener {
        void onUserUpdated(MemberUser memberUser);
    }
}
