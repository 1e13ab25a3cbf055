/*
 * Shows an episode's article text in a WebView, along with a cover image or wave animation that
 * reflects the episode's playback state. onViewCreated reads the episode and either a Channel or a
 * PlayerInfo from the arguments, then builds the fulltext URL from the episode id. Unless the
 * signal is Unavailable, it asks the presenter to load the document. The presenter calls back
 * through loadArticleHtml or showDialog, and either path that ends loading dismisses the status
 * dialog opened in onViewCreated. The refresh button, the cover image and the lifecycle callbacks
 * reuse the same fields, so init must run before any of them touch the views.
 */
package app.article;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;
import app.common.AppState;
import app.common.SignalState;
import app.common.ViewUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Episode;
import com.galmebex.kotlin.data.PlayerInfo;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

/**
 * The presenter receives this fragment as its ArticleView and reports results back through
 * loadArticleHtml and showDialog.
 */
public class ArticleFragment extends Fragment implements ArticleView, View.OnClickListener {

    private View rootView;

    private StatusDialog statusDialog;

    private WebView webView;

    private ImageView coverImage;

    private LottieAnimationView waveAnimation;

    private ImageButton refreshButton;

    private String channelId;

    private String channelName;

    private String channelType;

    private String fulltextUrl;

    /**
     * 3002 marks the channel route and 3000 the player route, as the presenter branches on these
     * values for analytics.
     */
    private int pageType;

    /**
     * Set only when the fragment was built from a Channel; on the player route it stays null and
     * playerInfo is filled instead.
     */
    private Channel channel;

    private Episode episode;

    private PlayerInfo playerInfo;

    private ViewGroup contentContainer;

    private final ArticleTracker presenter = new ArticlePresenter(this);

        /**
         * The bundle keys "Channel", "Episode" and "PageType" must match the ones onViewCreated
         * reads back.
         */
        public static ArticleFragment newInstanceFromChannel(Channel channel, Episode episode, int pageType) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle(0);
        bundle.putSerializable("Channel", channel);
        bundle.putSerializable("Episode", episode);
        bundle.putInt("PageType", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

        /**
         * Uses the "PlayerInfo" key, which onViewCreated checks before "Channel", so this route
         * takes priority when both keys are present.
         */
        public static ArticleFragment newInstanceFromPlayer(PlayerInfo playerInfo, Episode episode, int pageType) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle(0);
        bundle.putSerializable("PlayerInfo", playerInfo);
        bundle.putSerializable("Episode", episode);
        bundle.putInt("PageType", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showDialog() {
        showAlertDialog();
    }

    @Override
    public void loadArticleHtml(String html) {
        // A null html means there is no article to show, so the contentContainer fallback view is
        // shown instead of the WebView.
        if (html != null) {
            contentContainer.setVisibility(View.GONE);
            // The asset base URL lets relative links in the page, such as reset.css and page.css,
            // resolve against the app's bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
        }
        // Closing the loading dialog here covers every presenter outcome that ends in
        // loadArticleHtml, whether or not content arrived.
        if (statusDialog != null) {
            statusDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Runs from the show listener because an AlertDialog's buttons exist only once the dialog is
     * shown; theme 0 uses GBD01 and any other theme uses GU03.
     */
    private void applyButtonColor(AlertDialog alertDialog, DialogInterface dialogInterface) {
        if (ThemeUtils.getTheme() == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.GBD01, null));
        } else {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.GU03, null));
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes loading, pads the bottom of the body by 30% through
                // injected JavaScript, which needs the JavaScript setting enabled in init.
                ArticleFragment.this.webView.loadUrl("javascript:document.body.style.paddingBottom=\"30%\"; void 0");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Any link tapped in the article goes to InAppBrowserActivity with the
                // tracker-resolved URL, or with the raw URL when resolution returns an empty
                // string.
                String resolvedUrl = AnalyticsTracker.INSTANCE.resolveUrl(true, url, "2C");
                InAppBrowserActivity.start(wv.getContext(),
                        !resolvedUrl.isEmpty() ? resolvedUrl : url,
                        InAppBrowserActivity.DEFAULT_COLOR,
                        101);
                // Returning true stops the WebView from navigating away from the article itself.
                return true;
            }
        });
    }

    /**
     * Theme 0 loads the navy wave asset and any other theme loads the white one, so call this
     * before the animation first plays.
     */
    private void updateWaveAnimation() {
        if (ThemeUtils.getTheme() == 0) {
            waveAnimation.setAnimation("wave_lightnavy.json");
        } else {
            waveAnimation.setAnimation("wave_white.json");
        }
    }

    private void runReplayAnimation() {
        Animation rotateOnce = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        refreshButton.startAnimation(rotateOnce);
        // The 2000 ms countdown lets the rotation play before the reload; the 1000 ms ticks do
        // nothing.
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                // By the time the countdown ends, the fragment may have been detached, so the
                // reload is skipped unless it is still added.
                if (isAdded() && getArguments() != null) {
                    AppState appState = AppState.instance;
                    // Reloads only when the signal is Available or WeakSignalStrength; in any
                    // other state the spinner just stops.
                    if (appState.getSignalState() == SignalState.Available.INSTANCE || appState.getSignalState() == SignalState.WeakSignalStrength.INSTANCE) {
                        ArticleFragment.this.fulltextUrl = "https://api.example/ear/public/api/mobile/v1/episodes/{episode_id}/fulltext".replace("{episode_id}", String.valueOf(ArticleFragment.this.episode.getId()));
                        ArticleFragment.this.presenter.loadDocument(ArticleFragment.this.rootView.getContext(), ArticleFragment.this.pageType, ArticleFragment.this.channel, ArticleFragment.this.playerInfo, ArticleFragment.this.episode, ArticleFragment.this.fulltextUrl);
                    }
                }
                // The rotation is cleared whether or not a reload was started.
                refreshButton.clearAnimation();
            }
        }.start();
    }

    public void refreshPlayState(String contentId) {
        updatePlaybackState(contentId);
    }

    /**
     * For the current episode, the cover is replaced by the wave, which plays or pauses to match
     * the player; for any other episode, only the cover shows.
     */
    private void updatePlaybackState(String contentId) {
        // Assumes the host context is MainActivity; any other host would throw a
        // ClassCastException.
        MainActivity activity = (MainActivity) rootView.getContext();
        if (activity.getPlayerController().isCurrentEpisode(contentId)) {
            if (activity.getPlayerController().isPlaying()) {
                coverImage.setVisibility(View.GONE);
                waveAnimation.setVisibility(View.VISIBLE);
                waveAnimation.playAnimation();
            } else {
                coverImage.setVisibility(View.GONE);
                waveAnimation.setVisibility(View.VISIBLE);
                waveAnimation.pauseAnimation();
            }
        } else {
            coverImage.setVisibility(View.VISIBLE);
            waveAnimation.setVisibility(View.GONE);
        }
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder;
        if (ThemeUtils.getTheme() == 0) {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.DayAlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.NightAlertDialogStyle);
        }
        builder.setMessage(R.string.str_need_login_play);
        builder.setPositiveButton(R.string.str_alert_click, null);
        AlertDialog alert = builder.create();
        // The listener captures alert so it can reach the positive button once the dialog is on
        // screen.
        alert.setOnShowListener(dialog -> applyButtonColor(alert, dialog));
        alert.show();
    }

    /**
     * Binds the views and wires the click listeners; every other method relies on these fields, so
     * this must run first in onViewCreated.
     */
    private void init() {
        coverImage = rootView.findViewById(R.id.img_album_cover);
        waveAnimation = rootView.findViewById(R.id.wave_view);
        webView = rootView.findViewById(R.id.webview_document);
        contentContainer = rootView.findViewById(R.id.cl_content);
        refreshButton = rootView.findViewById(R.id.refresh_button);
        refreshButton.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setSafeBrowsingEnabled exists only from API 26, hence the version check.
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Consuming long clicks blocks the WebView's default long-press handling, such as text
        // selection.
        webView.setOnLongClickListener(v -> true);
        rootView.findViewById(R.id.img_btn_back).setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_btn_back) {
            if (isAdded() && getActivity() instanceof MainActivity) {
                // Logs the screen view before leaving, since backAction may tear down this
                // fragment.
                presenter.trackPageView(channelType, channelName, episode.getTitle(), pageType);
                ((MainActivity) getActivity()).backAction();
            }
        } else if (id == R.id.img_album_cover) {
            if (getArguments() != null) {
                // Switches the cover to the wave before the playback request is sent, using the
                // episode id as the content id.
                updatePlaybackState(String.valueOf(episode.getId()));
                ((MainActivity) v.getContext()).getPlayerController().playEpisode(channelId, String.valueOf(episode.getId()), false, channelType);
            }
        } else if (id == R.id.refresh_button) {
            runReplayAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_document, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.applyWindowInsets(view.findViewById(R.id.groupeBottomBar));
        init();
        // The dialog stays visible until loadArticleHtml or the offline branch below dismisses it.
        statusDialog = StatusDialog.newInstance(8, 0, "", true, false);
        statusDialog.show(((MainActivity) view.getContext()).getSupportFragmentManager(), "Dialog");

        if (getArguments() != null) {
            // A PlayerInfo argument takes priority; channelId, channelName and channelType then
            // come from it, and channel stays null.
            if (getArguments().getSerializable("PlayerInfo") != null) {
                playerInfo = (PlayerInfo) getArguments().getSerializable("PlayerInfo");
                channelId = String.valueOf(playerInfo.getId());
                channelName = playerInfo.getTitle();
                channelType = playerInfo.getHomeType();
            } else {
                channel = (Channel) getArguments().getSerializable("Channel");
                if (channel != null) {
                    channelId = String.valueOf(channel.getId());
                    channelName = channel.getTitle();
                    channelType = channel.getHomeType();
                }
            }
            episode = (Episode) getArguments().getSerializable("Episode");
            pageType = getArguments().getInt("PageType");
        }
        // Replaces the {episode_id} placeholder with the episode id, so episode must be present in
        // the arguments.
        fulltextUrl = "https://api.example/ear/public/api/mobile/v1/episodes/{episode_id}/fulltext".replace("{episode_id}", String.valueOf(episode.getId()));

        // When offline, no request is sent; the fallback view shows at once and the dialog closes.
        if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
            contentContainer.setVisibility(View.VISIBLE);
            if (statusDialog != null) {
                statusDialog.dismissAllowingStateLoss();
            }
        } else {
            contentContainer.setVisibility(View.GONE);
            presenter.loadDocument(view.getContext(), pageType, channel, playerInfo, episode, fulltextUrl);
        }
        updateWaveAnimation();
        updatePlaybackState(String.valueOf(episode.getId()));
        // The client is installed after loadDocument returns, but the page itself loads only when
        // the presenter's callback arrives.
        setupWebViewClient();
    }

        @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView's own timers and media along with the fragment.
        webView.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateBottomBar(true, true);
        }
    }

        @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs a page view on every stop, so each return to this screen logs again.
        presenter.trackPageView(channelType, channelName, episode.getTitle(), pageType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent before it is torn down, because destroy
            // expects it to be out of the view hierarchy.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            // Loading about:blank after stopLoading and clearHistory clears the shown page before
            // destroy frees the view.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
