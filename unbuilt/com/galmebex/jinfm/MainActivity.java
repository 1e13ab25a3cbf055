/*
 * Runs the app's single main screen: a bottom playback panel, a fading loading overlay and an
 * offline layout sit around one container, main_frameLayout, into which home, channel, detail,
 * player, search, notification and account fragments are swapped. Background work
 * (ContentLoadTask, HomeLoader, ChannelRequester, BlockLoadTask, DeviceRegistrar, PushRegistrar)
 * is started here, and results come back through small listener objects and the overridden
 * callbacks such as showHomeData, onPlaylistLoaded and onPlaylistItemSelected. Those callbacks
 * hand the playlist to PlayerController and PlaylistManager and set the panel's titles. Panel
 * buttons and the on...Requested callbacks drive PlayerController, then updatePlaybackState and
 * updateNowPlayingViews bring the panel and the visible fragment in line with the new state. Back
 * presses pop the fragment stack according to the visible fragment's type.
 */
package com.galmebex.jinfm;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galmebex.jinfm.a.Analytics;
import com.galmebex.jinfm.b.PlaylistManager;
import com.galmebex.jinfm.c.BannerListener;
import com.galmebex.jinfm.c.ChannelManager;
import com.galmebex.jinfm.f.BannerItem;
import com.galmebex.jinfm.f.HomeData;
import com.galmebex.jinfm.f.NowPlaying;
import com.galmebex.jinfm.f.Playlist;
import com.galmebex.jinfm.f.ProgramItem;
import com.galmebex.jinfm.f.Song;
import com.galmebex.jinfm.g.ChannelRequester;
import com.galmebex.jinfm.g.DeviceRegistrar;
import com.galmebex.jinfm.g.HomeLoader;
import com.galmebex.jinfm.h.BlockLoadTask;
import com.galmebex.jinfm.h.ContentLoadTask;
import com.galmebex.jinfm.i.a.AboutFragment;
import com.galmebex.jinfm.i.a.AccountFragment;
import com.galmebex.jinfm.i.a.ChannelFragment;
import com.galmebex.jinfm.i.a.CouponFragment;
import com.galmebex.jinfm.i.a.DetailFragment;
import com.galmebex.jinfm.i.a.FavoriteFragment;
import com.galmebex.jinfm.i.a.HistoryFragment;
import com.galmebex.jinfm.i.a.HomeFragment;
import com.galmebex.jinfm.i.a.NotificationFragment;
import com.galmebex.jinfm.i.a.OrderFragment;
import com.galmebex.jinfm.i.a.PlayerDetailFragment;
import com.galmebex.jinfm.i.a.PlayerFragment;
import com.galmebex.jinfm.i.a.ProgramFragment;
import com.galmebex.jinfm.i.a.PurchaseFragment;
import com.galmebex.jinfm.i.a.SearchResultFragment;
import com.galmebex.jinfm.i.a.SettingsFragment;
import com.galmebex.jinfm.i.a.SubscriptionFragment;
import com.galmebex.jinfm.j.ChannelListener;
import com.galmebex.jinfm.j.PanelListener;
import com.galmebex.jinfm.j.PlaybackListener;
import com.galmebex.jinfm.player.PlayerController;
import com.galmebex.jinfm.player.callback.PlayerCallback;
import com.galmebex.jinfm.push.PushRegistrar;
import com.galmebex.jinfm.utils.NetworkChecker;
import com.galmebex.jinfm.utils.PlaybackControlUtil;
import com.galmebex.jinfm.utils.UiHelper;
import com.galmebex.jinfm.d.WebFragment;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.mobile.member.database.User;

import java.net.URLEncoder;
import java.util.List;

import net.jinfm.app.R;

/**
 * The activity is the listener for banners, the panel, channels, playback and the player, so
 * fragments and helpers reach PlayerController, PlaylistManager and ChannelManager through its
 * public methods rather than holding those objects themselves.
 */
public class MainActivity extends AppCompatActivity implements BannerListener, PanelListener, ChannelListener, PlaybackListener, PlayerCallback {
    /**
     * Bottom panel showing the current entry. Its visibility, play/pause icon and close icon are
     * set only through updatePlaybackState.
     */
    private BottomNavigationView playbackPanel;
    private TextView panelTitleText;
    private TextView panelMidTitleText;
    private ProgressBar panelProgressBar;
    private ImageView panelCloseImage;
    private ImageView panelPlaybackImage;

    /**
     * Created in onCreate and released in onDestroy. Fragments reach it through getChannelManager.
     */
    ChannelManager channelManager;
    /**
     * Replaced with a new instance by reloadHome. reloadHome also uses a non-null value as its
     * sign that onCreate has already run.
     */
    HomeLoader homeLoader;
    /**
     * Null-checked in most playback methods. It is assigned in onCreate, so the checks only matter
     * for calls that arrive before onCreate or from other entry points.
     */
    PlayerController playerController;
    /**
     * Holds the current playlist and the index-keyed AsyncTasks that fragments attach through
     * attachTask and related methods.
     */
    PlaylistManager playlistManager;
    private DeviceRegistrar deviceRegistrar;
    private IntentFilter playbackIntentFilter;
    private PlaybackControlUtil playbackBehavior;
    private NetworkChecker networkChecker;
    private ChannelRequester channelRequester;
    private UiHelper uiHelper;
    private FragmentManager fragmentManager;
    private ContentLoadTask contentLoadTask;
    /**
     * A new activity instance starts with true, so the loading overlay fade runs once for each
     * instance that reaches onCreate.
     */
    private boolean firstLaunch = true;
    /**
     * Once true, playChannel stops asking before loading a channel in the a_2.c(this) == 1 branch.
     * Only setCellularAllowed changes it.
     */
    private boolean cellularAllowed = false;
    /**
     * Registered in onResume and unregistered in onPause, so preference changes are only observed
     * while the activity is in the foreground.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

    FrameLayout loadingScreen;
    ViewGroup offlineLayout;
    ImageButton offlineReloadButton;
    /**
     * Set by the first back press at the root. A second press while it is still true calls finish.
     */
    boolean exitPending = false;
    /**
     * A deep link URL kept for handlePushIntent. It is turned into push-style extras and then
     * cleared to null, so it is used at most once.
     */
    String pendingDeepLink;
    /**
     * Handed out as-is by getBillingPurchases.
     */
    List<com.android.billingclient.api.r> billingPurchases;

    private Toast exitToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView, with the activity as argument.
        com.airbnb.lottie.r.a(this);

        setContentView(R.layout.activity_main);
        // Records the home screen view when the activity is created. reloadHome records the same
        // screen again on each successful reload.
        Analytics.trackScreen(this, "/首頁");

        networkChecker = new NetworkChecker(getApplicationContext());
        channelRequester = new ChannelRequester(this);
        uiHelper = new UiHelper();

        playbackPanel = findViewById(R.id.main_panelView);
        playbackPanel.setOnClickListener(new PanelClickListener(this));
        panelTitleText = playbackPanel.findViewById(R.id.fragment_playback_panel_titleTv);
        panelMidTitleText = playbackPanel.findViewById(R.id.fragment_playback_panel_midTitleTv);
        panelProgressBar = playbackPanel.findViewById(R.id.fragment_playback_panel_progressBar);
        panelCloseImage = playbackPanel.findViewById(R.id.fragment_playback_panel_closeImg);
        panelPlaybackImage = playbackPanel.findViewById(R.id.fragment_playback_panel_playbackImg);
        panelPlaybackImage.setOnClickListener(new PlaybackButtonListener(this));
        panelCloseImage.setOnClickListener(new PanelCloseListener(this));

        loadingScreen = findViewById(R.id.loading_screen_page);
        offlineLayout = findViewById(R.id.main_layout_offline);
        offlineReloadButton = findViewById(R.id.offline_reload);
        offlineReloadButton.setOnClickListener(new ReloadClickListener(this));

        channelManager = new ChannelManager(this);
        channelManager.setListener(new ChannelBannerListener(this));

        playerController = new PlayerController(this);

        // The two flags make the relaunched activity start in a fresh task and clear any existing
        // one, so tapping the player's notification yields a single MainActivity.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Uses request code 0 and no flags. Every PendingIntent built here for MainActivity
        // therefore resolves to the same one.
        PendingIntent resultPI = PendingIntent.getActivity(this, 0, resultIntent, 0);

        playerController.setContentIntent(resultPI);
        playerController.setCallback(this);
        // The activity is the player's callback, and PlayerStateListener separately receives the
        // controller's state changes.
        playerController.setStateListener(new PlayerStateListener(this));

        playlistManager = new PlaylistManager(this);
        // Banner loading results from the playlist manager go to BannerLoadListener. The
        // activity's own onBannerLoaded and onBannerFailed are empty.
        playlistManager.setListener(new BannerLoadListener(this));

        // Registration runs on each creation. It runs again from onActivityResult after a login so
        // that the new user's id token is attached.
        registerDevice();

        if (firstLaunch) {
            firstLaunch = false;

            // The overlay waits 1500 ms, then fades to transparent over 1000 ms, so it is fully
            // gone about 2.5 s after creation. FadeOutListener handles the end of the animation.
            loadingScreen.animate().alpha(0f).setDuration(1000).setStartDelay(1500).setListener(new FadeOutListener(this));
        }

        // All four listeners are bound to this activity, so they are dropped if it stops. A
        // matching link can be stored in pendingDeepLink for handlePushIntent.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new DynamicLinkSuccessListener(this)).addOnFailureListener(this, new DynamicLinkFailureListener(this)).addOnCanceledListener(this, new DynamicLinkCancelListener(this)).addOnCompleteListener(this, new DynamicLinkCompleteListener(this));

        homeLoader = new HomeLoader(this);

        // Content loading starts right after homeLoader is assigned. The same pair of steps is
        // repeated by reloadHome.
        fetchAppConfig();

        // Collects the playback-info broadcast action and the connectivity-change action in one
        // filter.
        playbackIntentFilter = new IntentFilter();
        playbackIntentFilter.addAction("BroadcastPlaybackInfoAction");
        playbackIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        playbackBehavior = new PlaybackControlUtil();

        // Attaching the behavior to the panel's CoordinatorLayout params is what lets
        // setPanelSlideEnabled and setPanelCollapsed move the panel.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) playbackPanel.getLayoutParams();
        params.setBehavior(playbackBehavior);

        // Only READ_PHONE_STATE is checked, but both permissions are requested together. Request
        // code 1001 is the one handled in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            permission.READ_PHONE_STATE,
                            permission.WRITE_EXTERNAL_STORAGE
                    },
                    1001);
        }
    }

    /**
     * Clearing before loading means entries from the previous user do not mix with the reloaded
     * ones. This is called after a successful login.
     */
    public final void resetPlaylist() {
        playlistManager.clear();
        playlistManager.load();
    }

    /**
     * A new DeviceRegistrar replaces the old one on every call. Nothing is sent when a_2.c(this)
     * returns -1.
     */
    public final void registerDevice() {
        deviceRegistrar = new DeviceRegistrar(this);

        if (com.airbnb.lottie.d.a_2.c(this) != -1) {
            // With a logged-in user the registration carries that user's id token. Otherwise it
            // sends null with the same device token.
            if (JinFMApplication.getUser() != null) {
                String userToken = JinFMApplication.getUser().getIdToken();
                deviceRegistrar.register(getApplicationContext(), ApiConfig.REGISTER_URL, userToken, JinFMApplication.getDeviceToken());
            } else {
                deviceRegistrar.register(getApplicationContext(), ApiConfig.REGISTER_URL, null, JinFMApplication.getDeviceToken());
            }
        }
    }

    /**
     * The task runs on the shared thread-pool executor, so it can run in parallel with other
     * AsyncTasks. The field always holds the most recently started task.
     */
    private void fetchAppConfig() {
        contentLoadTask = new ContentLoadTask(this, ApiConfig.CONTENT_URL, ApiConfig.CONTENT_QUERY, null);
        contentLoadTask.setListener(new ContentLoadListener(this));
        contentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onBannerLoaded(BannerItem bannerItem) {
    }

    @Override
    public final void onBannerFailed(BannerItem bannerItem) {
    }

    /**
     * The next four methods pass through to playlistManager and identify tasks by an integer index
     * chosen by the caller.
     */
    public final void attachTask(int index, AsyncTask task) {
        playlistManager.putTask(index, task);
    }

    public final boolean hasPendingTask(int index) {
        return  playlistManager.hasTask(index);
    }

    public final void removeTask(int index) {
        playlistManager.removeTask(index);
    }

    public final void cancelTaskAt(int index) {
        playlistManager.cancelTask(index);
    }

    /**
     * Saves after each add, so the stored playlist is updated as soon as an item is added.
     */
    public final void addToPlaylist(ProgramItem item, Song song, int action) {
        playlistManager.add(item, song, action);
        playlistManager.save();
    }

    /**
     * Same as addToPlaylist but for a song without a ProgramItem, and it also saves immediately.
     */
    public final void addSong(Song song, int action) {
        playlistManager.addSong(song, action);
        playlistManager.save();
    }

    public final Playlist getCurrentPlaylist() {
        return playlistManager.getPlaylist();
    }

    /**
     * Returns 0 when there is no player controller, so callers get a zero offset instead of an
     * exception.
     */
    public final long getPlaybackPosition() {
        long playerPosition = 0;

        if (playerController != null) {
            playerPosition = playerController.getPosition();
        }

        return playerPosition;
    }

    public final void setPanelSlideEnabled(boolean enabled) {
        playbackBehavior.setSlideEnabled(enabled, playbackPanel);
    }

    public final void setPanelCollapsed(boolean collapsed) {
        playbackBehavior.setCollapsed(collapsed, playbackPanel);
    }

    private void setPanelTitles(String title, String midTitle) {
        panelTitleText.setText(title);
        panelMidTitleText.setText(midTitle);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced before super sees it, so every resource lookup in the
        // activity goes through the context returned by a_2.b.
        base = com.airbnb.lottie.d.a_2.b(base);
        super.attachBaseContext(base);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These extras come from the current intent. onNewIntent replaces that intent, so a
        // notification tapped while the activity is running is read here.
        String message = getIntent().getStringExtra("message");
        String mode = getIntent().getStringExtra("ext1");
        String pushId = getIntent().getStringExtra("pushId");
        String extra = getIntent().getStringExtra("ext2");

        // A web push opens the in-app browser only when ext1 is "web", pushId is exactly "0" and
        // ext2 is a non-empty URL string.
        if (mode != null && mode.equals("web") && pushId != null && pushId.equals("0") && extra != null && !extra.equals("")) {
            Analytics.trackEvent(this, "/push", "push", "網頁", "push/網頁 - " + message);
            InAppBrowserActivity.start(this, extra, 0);
            // Removing pushId makes the condition above false on later resumes, so the same push
            // does not reopen the browser.
            getIntent().removeExtra("pushId");
        }

        networkChecker.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

        final JinFMApplication app = (JinFMApplication) getApplicationContext();
        // The lifecycle listener is set again on every resume, replacing whatever listener the
        // application held before.
        app.setLifecycleListener(new AppLifecycleListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        networkChecker.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // channelManager is released without a null check because onCreate always assigns it.
        // playerController is guarded instead.
        channelManager.release();

        if (playerController != null) {
            playerController.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1001: {
                // Only the first result is checked. It corresponds to READ_PHONE_STATE, the first
                // permission in the request made in onCreate.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Push registration needs both a Firebase token and the phone-state
                        // permission. If either is missing, nothing is sent.
                        String token = FirebaseInstanceId.getInstance().getToken();

                        if (token != null && ActivityCompat.checkSelfPermission(this, permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
                            PushRegistrar pushRegistrar = new PushRegistrar(this);

                            // Above API 25 the serial comes from Build.getSerial(). Older versions
                            // read the Build.SERIAL field. The device name is URL-encoded as
                            // "manufacturer,model".
                            if(Build.VERSION.SDK_INT > 25) {
                                pushRegistrar.register(token, URLEncoder.encode(Build.MANUFACTURER + "," + Build.MODEL, "utf-8"), Build.getSerial(), "一刻鯨選");
                            } else {
                                pushRegistrar.register(token, URLEncoder.encode(Build.MANUFACTURER + "," + Build.MODEL, "utf-8"), Build.SERIAL, "一刻鯨選");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 is the login flow. Result 200 with extras means a user came back, and
        // 300 is treated as a return without login.
        switch (requestCode) {
            case 1000:
                if (data != null && data.getExtras() != null && resultCode == 200) {
                    // The returned user is stored before refreshing, so the refreshed fragments
                    // and the later registerDevice call see the new user.
                    JinFMApplication.setUser((User) data.getExtras().getSerializable("user_data"));
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
                    if(fragment instanceof AccountFragment) {
                        ((AccountFragment)fragment).refresh();
                    } else if(fragment instanceof ChannelFragment) {
                        // Detaching and re-attaching a ChannelFragment rebuilds its view so it
                        // redraws for the logged-in user.
                        getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                    }

                    resetPlaylist();
                    registerDevice();
                } else if(resultCode == 300) {
                    // The login prompt dialog is only shown when the visible fragment is a
                    // PurchaseFragment. For other fragments a result of 300 does nothing.
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
                    if(f instanceof PurchaseFragment){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("購買商品");
                        builder.setMessage("購買商品前建議您先登入會員帳號,\n以綁定商品資訊於您的帳戶中");
                        builder.setPositiveButton("close", new CloseDialogListener(this));
                        builder.show();
                    }
                }
                break;
        }
    }

    @Override
    public final ChannelManager getChannelManager() {
        return channelManager;
    }

    /**
     * A null homeData shows the offline layout. Otherwise a new HomeFragment replaces whatever is
     * in the container.
     */
    @Override
    public final void showHomeData(HomeData homeData) {
        if (homeData != null) {
            offlineLayout.setVisibility(View.GONE);

            if (homeData != null) {
                fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment homeFragment = HomeFragment.newInstance(homeData);
                transaction.replace(R.id.main_frameLayout, homeFragment, "MainActivity");
                // commitAllowingStateLoss lets this callback run even after the activity's state
                // was saved, where commit would throw.
                transaction.commitAllowingStateLoss();
            } else {
                offlineLayout.setVisibility(View.VISIBLE);
            }

            // The config inside homeData is handed to networkChecker, which later answers
            // isCellularWarningEnabled and exposes the preferences listened to in onResume.
            if (homeData.getConfig() != null) {
                networkChecker.saveConfig(homeData.getConfig());
            }
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void handlePushIntent() {
        // A stored channel deep link is rewritten into the same ext1/pushId extras a push uses, so
        // both go down one path. For example, the prefix followed by "42" becomes ext1 "channel"
        // and pushId "42".
        if (pendingDeepLink != null && pendingDeepLink.startsWith("https://radio.example/channel/")) {
            getIntent().putExtra("ext1", "channel");
            getIntent().putExtra("pushId", pendingDeepLink.replace("https://radio.example/channel/", ""));

            pendingDeepLink = null;
        }

        String message = getIntent().getStringExtra("message");
        String mode = getIntent().getStringExtra("ext1");
        String pushId = getIntent().getStringExtra("pushId");

        // Nothing opens unless both ext1 and pushId are present. Any mode other than "channel" or
        // "block" only records a home-screen push event.
        if (mode != null && pushId != null) {
            switch(mode) {
                case "channel":
                    Analytics.trackEvent(this, "/push", "push", "課程", "push/課程 - " + message);

                    if (!pushId.equals("")) {
                        fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        Fragment channelFragment = ChannelFragment.newInstance(pushId);
                        // The channel page goes on the back stack, so back returns to the previous
                        // screen. An empty pushId records the event but opens nothing.
                        transaction.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out, R.anim.translate_stay, R.anim.translate_right_out).replace(R.id.main_frameLayout, channelFragment, "MainActivity").addToBackStack("MainActivity").commit();
                    }

                    break;
                case "block":
                    Analytics.trackEvent(this, "/push", "push", "主題包", "push/主題包 - " + message);

                    if (!pushId.equals("")) {
                        // The {channel_id} placeholder in BLOCK_URL is replaced by the pushId
                        // text, and BlockTaskListener receives the loaded block.
                        String requestUrl = ApiConfig.BLOCK_URL.replace("{channel_id}", String.valueOf(pushId));
                        BlockLoadTask task = new BlockLoadTask(requestUrl);
                        task.setListener(new BlockTaskListener(this));
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    break;
                default:
                    Analytics.trackEvent(this, "/push", "push", "首頁", "push/首頁 - " + message);
                    break;
            }
        }

        // The push extras are cleared at the end, whatever the mode, so a later call does not
        // repeat the navigation or the event.
        getIntent().removeExtra("message");
        getIntent().removeExtra("ext1");
        getIntent().removeExtra("pushId");
    }

    public final void openNotifications() {
        setPanelSlideEnabled(true);

        new NotificationFragment();
        // The class name serves as both the fragment tag and the back-stack entry name. The same
        // pattern is used by openDetail, openChannel, openPlayer, openSearchResult and
        // openPlayerDetail.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.translate_right_in, R.anim.translate_stay, R.anim.translate_stay, R.anim.translate_right_out).replace(R.id.main_frameLayout, NotificationFragment.newInstance(5001), NotificationFragment.class.getName()).addToBackStack(NotificationFragment.class.getName()).commit();
    }

    public final void openDetail(ProgramItem item) {
        // Sliding is turned off while a detail page is shown. handleBackNavigation turns it back
        // on when a DetailFragment or ChannelFragment is popped.
        setPanelSlideEnabled(false);

        Fragment detailFragment = DetailFragment.newInstance(item);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.translate_right_in, R.anim.translate_stay, R.anim.translate_stay, R.anim.translate_right_out).replace(R.id.main_frameLayout, detailFragment, DetailFragment.class.getName()).addToBackStack(DetailFragment.class.getName()).commit();
    }

    public final void openChannel(String channelId) {
        setPanelSlideEnabled(false);

        Fragment channelFragment = ChannelFragment.newInstance(channelId);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.translate_right_in, R.anim.translate_stay, R.anim.translate_stay, R.anim.translate_right_out).replace(R.id.main_frameLayout, channelFragment, ChannelFragment.class.getName()).addToBackStack(ChannelFragment.class.getName()).commit();
    }

    void openPlayer() {
        // The player page slides in from the bottom. Popping it through handleBackNavigation also
        // collapses the panel.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.translate_bottom_in, R.anim.translate_stay, R.anim.translate_stay, R.anim.translate_bottom_out).replace(R.id.main_frameLayout, PlayerFragment.newInstance(), PlayerFragment.class.getName()).addToBackStack(PlayerFragment.class.getName()).commit();
    }

    void startReloadAnimation() {
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_circle);
        // The reload button spins while a ReloadTimer built with 2000 ms and 1000 ms runs.
        offlineReloadButton.startAnimation(rotation);
        new ReloadTimer(this, 2000L, 1000L).start();
    }

    public final void reloadHome() {
        // Reloading happens only when a_2.c(this) is not -1 and homeLoader is non-null. Otherwise
        // the call does nothing.
        boolean networkAvailable = com.airbnb.lottie.d.a_2.c(this) != -1;

        if (networkAvailable && homeLoader != null) {
            Analytics.trackScreen(this, "/首頁");

            homeLoader = new HomeLoader(this);
            fetchAppConfig();
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // Replacing the intent makes the next onResume and handlePushIntent read the extras of the
        // newest launch instead of the first one.
        setIntent(newIntent);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    public final void handleBackNavigation() {
        // The action depends on the fragment currently in the container. Pages opened with
        // addToBackStack are popped, and the home page leads to the exit logic.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);

        if (fragment instanceof ChannelFragment || fragment instanceof DetailFragment) {
            // The status bar color is reset before popping, because these pages may have changed
            // it. Sliding is turned back on to undo openDetail and openChannel.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.light_navy));
            setPanelSlideEnabled(true);
            getSupportFragmentManager().popBackStack();
        } else if (fragment instanceof PlayerFragment) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.light_navy));
            setPanelCollapsed(true);
            getSupportFragmentManager().popBackStack();
        } else if (fragment instanceof SearchResultFragment || fragment instanceof PlayerDetailFragment || fragment instanceof AccountFragment) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.light_navy));
            getSupportFragmentManager().popBackStack();
        } else if (fragment instanceof SubscriptionFragment || fragment instanceof HistoryFragment || fragment instanceof ProgramFragment || fragment instanceof SettingsFragment || fragment instanceof AboutFragment || fragment instanceof NotificationFragment || fragment instanceof OrderFragment || fragment instanceof CouponFragment || fragment instanceof FavoriteFragment || fragment instanceof WebFragment) {
            // These pages are only popped. The status bar and the panel are left as they are.
            getSupportFragmentManager().popBackStack();
        } else {
            boolean notificationEnabled = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();

            // A second back press within two seconds exits; without notifications it exits at once
            if (notificationEnabled && !exitPending) {
                exitToast = Toast.makeText(getApplicationContext(), R.string.exit_toast_string, Toast.LENGTH_SHORT);
                exitToast.show();

                Handler handler = new Handler();
                // ExitToastHandler is posted after 2000 ms, the same window in which a second back
                // press finishes the activity.
                handler.postDelayed(new ExitToastHandler(this), 2000);

                exitPending = true;
            } else {
                finish();
            }
        }
    }

    // 0: loading finished, 1: playing, 2: paused, 3: hidden
    public final void updatePlaybackState(int state) {
        // Only state 0 hides the progress bar that loadChannel and loadChannelPage show. Calling
        // with 1 after a load leaves the spinner visible, while 0 hides it and then shows the
        // pause icon. Values outside 0 to 3 change nothing.
        switch (state) {
            case 0:
                panelProgressBar.setVisibility(View.GONE);
                // falls through to the playing state
            case 1:
                playbackPanel.setVisibility(View.VISIBLE);
                panelPlaybackImage.setImageResource(R.mipmap.icon_panelpause);
                panelCloseImage.setVisibility(View.GONE);
                break;
            case 2:
                playbackPanel.setVisibility(View.VISIBLE);
                panelPlaybackImage.setImageResource(R.mipmap.icon_panelplay);
                panelCloseImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                playbackPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public final void setPanelEnabled(boolean state) {
        playbackPanel.setEnabled(state);
    }

    public final void loadChannel(int channelId) {
        // The progress bar stays visible until a playlist callback calls updatePlaybackState(0).
        // For example, channelId 7 turns {channel_id} in CHANNEL_URL into "7".
        panelProgressBar.setVisibility(View.VISIBLE);
        String serverUrl = ApiConfig.CHANNEL_URL.replace("{channel_id}", String.valueOf(channelId));
        channelRequester.requestChannel(this, serverUrl, channelId);
    }

    public final void loadChannelPage(int channelId, int page) {
        panelProgressBar.setVisibility(View.VISIBLE);
        // The page number is saved before the request. loadChannelPage(12, 3) saves 3 and requests
        // channel 12, item page 3.
        UiHelper.saveSelection(this, page);
        String serverUrl = ApiConfig.CHANNEL_URL.replace("{channel_id}", String.valueOf(channelId));
        channelRequester.requestChannelItem(this, serverUrl, channelId, page);
    }

    @Override
    public final void onPlaylistLoaded(Playlist playlist) {
        // The controller receives the playlist first, even when it is null. The panel loop below
        // runs only when the playlist and its entries are non-null.
        playerController.setPlaylist(playlist);

        if (playlist != null && playlist.getEntries() != null) {
            for (int i=0; i<playlist.getEntries().size(); i++) {
                // A playlist that starts at its first entry or was restarted titles the panel from
                // entry 0. Otherwise the first entry marked current is used, and if none is
                // marked, the titles stay unchanged.
                if (playlist.startsAtFirst() || playlist.isRestarted()) {
                    if (i == 0) {
                        // When a_2.c() returns "za", the alternate titles of the entry and the
                        // channel are shown instead of the normal ones.
                        if (com.airbnb.lottie.d.a_2.c().equals("za")) {
                            setPanelTitles(playlist.getEntries().get(i).getAlternateTitle(), playlist.getChannel().getAlternateTitle());
                        } else {
                            setPanelTitles(playlist.getEntries().get(i).getTitle(), playlist.getChannel().getTitle());
                        }

                        setPanelEnabled(false);
                        break;
                    }
                } else if (playlist.getEntries().get(i).isCurrent()) {
                    if (com.airbnb.lottie.d.a_2.c().equals("za")) {
                        setPanelTitles(playlist.getEntries().get(i).getAlternateTitle(), playlist.getChannel().getAlternateTitle());
                    } else {
                        setPanelTitles(playlist.getEntries().get(i).getTitle(), playlist.getChannel().getTitle());
                    }
                    setPanelEnabled(false);
                    break;
                }
            }
        }

        // State 0 hides the loading spinner and shows the pause icon. The playlist is then stored
        // in playlistManager so later calls to getCurrentPlaylist return it.
        updatePlaybackState(0);
        playlistManager.setPlaylist(playlist);
    }

    @Override
    public final void onPlaylistItemSelected(Playlist playlist, int entryId) {
        // Playback starts before the titles are set. The loop matches the entry by id, not by
        // position, so an id with no match leaves the titles unchanged.
        playerController.playEntry(entryId, playlist);

        if (playlist != null && playlist.getEntries() != null) {
            for (int i = 0; i < playlist.getEntries().size(); i++) {
                if (playlist.getEntries().get(i).getId() == entryId) {
                    if (com.airbnb.lottie.d.a_2.c().equals("za")) {
                        setPanelTitles(playlist.getEntries().get(i).getAlternateTitle(), playlist.getChannel().getAlternateTitle());
                    } else {
                        setPanelTitles(playlist.getEntries().get(i).getTitle(), playlist.getChannel().getTitle());
                    }
                    setPanelEnabled(false);
                    break;
                }
            }
        }

        updatePlaybackState(0);
        playlistManager.setPlaylist(playlist);
    }

    @Override
    public final void showConfirmDialog() {
        // The theme is chosen by r.a(): 0 gives the light dialog theme and 1 the dark one. This
        // dialog and showRetryDialog use the same title and message and differ only in their
        // button and show listeners.
        AlertDialog.Builder dialogBuilder = null;

        if (com.airbnb.lottie.r.a() == 0) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.LightDialogTheme);
        } else if (com.airbnb.lottie.r.a() == 1) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.DarkDialogTheme);
        }

        dialogBuilder.setTitle(getString(R.string.my_download_delete_title));
        dialogBuilder.setMessage(getString(R.string.check_network_state));
        dialogBuilder.setPositiveButton(getString(R.string.my_confirm), new DeleteOkListener(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog));
        dialog.show();
    }

    @Override
    public final void showRetryDialog() {
        AlertDialog.Builder dialogBuilder = null;

        if (com.airbnb.lottie.r.a() == 0) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.LightDialogTheme);
        } else if (com.airbnb.lottie.r.a() == 1) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.DarkDialogTheme);
        }

        dialogBuilder.setTitle(getString(R.string.my_download_delete_title));
        dialogBuilder.setMessage(getString(R.string.check_network_state));
        dialogBuilder.setPositiveButton(getString(R.string.my_confirm), new NetworkOkListener(this));
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new NetworkShowListener(this, dialog));
        dialog.show();
    }

    public final void togglePlayback() {
        if (playerController != null) {
            // A null NowPlaying counts as not playing, so the toggle then calls play and shows the
            // pause icon.
            final NowPlaying nowPlaying = playerController.getNowPlaying();

            if (nowPlaying != null && nowPlaying.isPlaying()) {
                playerController.pause();
                updatePlaybackState(2);
            } else {
                playerController.play();
                updatePlaybackState(1);
            }

            // Open player-related fragments are refreshed after the panel, so they show the same
            // state.
            updateNowPlayingViews();
        }
    }

    public final void stopPlayback() {
        playerController.skipToPrevious();

        final NowPlaying nowPlaying = playerController.getNowPlaying();

        if (nowPlaying != null && nowPlaying.isPlaying()) {
            updatePlaybackState(1);
        } else {
            updatePlaybackState(2);
        }
    }

    public final void togglePauseResume() {
        if (!playerController.skipToNext()) {
            final NowPlaying nowPlaying = playerController.getNowPlaying();

            if (nowPlaying != null && nowPlaying.isPlaying()) {
                updatePlaybackState(1);
            } else {
                updatePlaybackState(2);
            }
        } else {
            playerController.pause();
            updatePlaybackState(2);
        }
    }

    public final void skipForward(long time) {
        playerController.fastForward(15000L);
    }

    public final void skipBackward(long time) {
        playerController.rewind(15000L);
    }

    public final boolean isChannelPlaying(int channelId) {
        return playerController.isChannelPlaying(channelId);
    }

    public final boolean isChannelQueued(int channelId) {
        return playerController.isChannelQueued(channelId);
    }

    public final void seekTo(float position) {
        // The analytics event is recorded only when both the current item and the stored playlist
        // exist. It carries the playlist name and the item title.
        playerController.seekTo(position);

        if (playerController != null) {
            if (playerController.getNowPlaying() != null && playlistManager.getPlaylist() != null) {
                Analytics.trackEvent(this, "/全螢幕播放面板/" + playlistManager.getPlaylist().getName() + "/" + playerController.getNowPlaying().getTitle(), "全螢幕播放面板", "跳播", playlistManager.getPlaylist().getName() + " - " + playerController.getNowPlaying().getTitle());
            }
        }
    }

    public final NowPlaying getNowPlaying() {
        return playerController.getNowPlaying();
    }

    public final List<com.android.billingclient.api.r> getBillingPurchases() {
        return billingPurchases;
    }

    public final void openSearchResult(String searchType, String query, int programId, boolean hideBar) {
        // With hideBar true, panel sliding is turned on before the results page opens. With false,
        // the current setting is kept.
        if (hideBar) {
            setPanelSlideEnabled(true);
        }

        Fragment searchFragment = SearchResultFragment.newInstance(searchType, query, programId);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.translate_right_in, R.anim.translate_stay, R.anim.translate_stay, R.anim.translate_right_out).replace(R.id.main_frameLayout, searchFragment, SearchResultFragment.class.getName()).addToBackStack(SearchResultFragment.class.getName()).commit();
    }

    public final void openPlayerDetail() {
        // The fragment receives the NowPlaying object current at the moment it is opened. Later
        // changes reach it through updateNowPlayingViews.
        Fragment detailFragment = PlayerDetailFragment.newInstance(playerController.getNowPlaying());
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.translate_right_in, R.anim.translate_stay, R.anim.translate_stay, R.anim.translate_right_out).replace(R.id.main_frameLayout, detailFragment, PlayerDetailFragment.class.getName()).addToBackStack(PlayerDetailFragment.class.getName()).commit();
    }

    /**
     * Each on...Requested callback follows the same order: first the player call, then the panel
     * state, then the open fragments. Stop hides the panel with state 3.
     */
    @Override
    public final void onPlayRequested() {
        if (playerController != null) {
            playerController.play();
            updatePlaybackState(1);
            updateNowPlayingViews();
        }
    }

    @Override
    public final void onPauseRequested() {
        if (playerController != null) {
            playerController.pause();
            updatePlaybackState(2);
            updateNowPlayingViews();
        }
    }

    @Override
    public final void onStopRequested() {
        if (playerController != null) {
            playerController.stop();
            updatePlaybackState(3);
            updateNowPlayingViews();
        }
    }

    @Override
    public final void onNextRequested() {
        if (playerController != null) {
            // Next and previous set state 1 without checking whether the controller actually moved
            // or is playing.
            playerController.skipToNext();
            updatePlaybackState(1);
            updateNowPlayingViews();
        }
    }

    @Override
    public final void onPreviousRequested() {
        if (playerController != null) {
            playerController.skipToPrevious();
            updatePlaybackState(1);
            updateNowPlayingViews();
        }
    }

    /**
     * Only ChannelFragment, PlayerFragment and PlayerDetailFragment receive the update. Any other
     * fragment in the container is left alone.
     */
    public final void updateNowPlayingViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);

        if(fragment instanceof ChannelFragment) {
            ((ChannelFragment)fragment).updateNowPlaying(playerController.getNowPlaying());
        } else if (fragment instanceof PlayerFragment) {
            ((PlayerFragment)fragment).updateNowPlaying(playerController.getNowPlaying());
        } else if (fragment instanceof PlayerDetailFragment) {
            ((PlayerDetailFragment)fragment).updateNowPlaying(playerController.getNowPlaying());
        }
    }

    /**
     * Set from the dialog listeners in playChannel. Once true, the cellular prompt is skipped for
     * the rest of this activity instance.
     */
    public final void setCellularAllowed(boolean allowed) {
        cellularAllowed = allowed;
    }

    /**
     * Mode 0 loads the whole channel. Any other mode is passed as the page number, so
     * playChannel(12, 3) ends in loadChannelPage(12, 3).
     */
    public final void playChannel(int channelId, int mode) {
        if (com.airbnb.lottie.d.a_2.c(this) == 0) {
            if (mode == 0) {
                loadChannel(channelId);
            } else {
                loadChannelPage(channelId, mode);
            }
        } else if (com.airbnb.lottie.d.a_2.c(this) == 1) {
            // A new NetworkChecker is built here instead of using the field, and the setting is
            // read from it.
            if (new NetworkChecker(this).isCellularWarningEnabled()) {
                if (!cellularAllowed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LightDialogTheme);
                    builder.setMessage(getString(R.string.channel_internet_msg));
                    builder.setPositiveButton(getString(R.string.channel_internet_msg_cellular), new ChannelCellularListener(this, mode, channelId));
                    builder.setNegativeButton(getString(R.string.channel_internet_msg_wifi), new ChannelWifiListener(this));
                    builder.create().show();
                } else {
                    if (mode == 0) {
                        loadChannel(channelId);
                    } else {
                        loadChannelPage(channelId, mode);
                    }
                }
            } else {
                if (mode == 0) {
                    loadChannel(channelId);
                } else {
                    loadChannelPage(channelId, mode);
                }
            }
        } else {
            if (mode == 0) {
                loadChannel(channelId);
            } else {
                loadChannelPage(channelId, mode);
            }
        }
    }
}
