/*
 * Shows one area's home screen: a list of the area's content, a header styled by subscription
 * state and theme, a subscribe card, pull-to-refresh, a retry button and a network banner.
 * onViewCreated binds the views, reads the area id and an optional target from the arguments, then
 * asks AreaLoader for the area. Every result comes back through onAreaReady, which rebuilds the
 * header and list and may open one follow-up screen. The loader can call back synchronously with
 * cached data, so views must be bound before the first load. A connectivity receiver, registered
 * in onResume and removed in onPause, toggles the banner.
 */
package app.area;

import app.category.SubscriptionFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.AnalyticsTracker;
import app.web.BookmarkRequest;
import app.common.AppState;
import app.common.CacheManagerKt;
import app.common.SignalState;
import app.channel2.CategoryFragment;

import com.google.android.material.card.MaterialCardView;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Area;

/**
 * Acts both as AreaLoader's listener and as the single click handler for the media, up, subscribe
 * and retry buttons, dispatching on view id.
 */
public class AreaHomeFragment extends Fragment implements AreaListener, View.OnClickListener {

    private RecyclerView areaList;
    private TextView titleText;
    /**
     * Last area delivered by the loader; null before the first delivery and after a failed one,
     * which is why the media button checks it before use.
     */
    private Area area;
    private ViewGroup contentLoading;
    private ImageButton retryButton;
    private MaterialCardView subscribeCard;
    private LinearLayout bottomBar;
    private ImageView headerImage;
    private TextView emptyText;
    /**
     * Kept so setupList can detach the previous listener before adding a new one; stays null when
     * the area is subscribed.
     */
    private RecyclerView.OnScrollListener subscribeScrollListener;

    private AreaLoader areaLoader;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout networkBanner;
    private boolean firstLoad = true;
    /**
     * These defaults hold only until onViewCreated copies the argument values; an appointType of
     * -1 means no screen is opened after loading.
     */
    private int areaId = 0;
    private int appointId = -1;
    private int appointType = -1;
    /**
     * Built from areaId by JinFMApplication.formatIdWithSuffix and passed to the adapter and to
     * the screens opened from here.
     */
    private String areaName;

    /**
     * Runs on every non-null delivery, so it replaces the adapter each time and must avoid
     * stacking decorations and scroll listeners.
     */
    private void setupList() {
        contentLoading.setVisibility(View.GONE);
        areaList.setVisibility(View.VISIBLE);
        titleText.setText(area.getDisplayName());
        areaList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        areaList.setItemAnimator(new DefaultItemAnimator());
        // Decorations accumulate across calls, so the spacing is added only the first time.
        if (areaList.getItemDecorationCount() == 0) {
            areaList.addItemDecoration(new BottomSpacingDecoration());
        }
        // A fresh adapter per delivery makes the list show the newest area, such as a cached one
        // followed by a reloaded one.
        HomeAdapter adapter = new HomeAdapter(this, areaName, area);
        areaList.setAdapter(adapter);

        // Without removing the old listener, each reload would add one more and all of them would
        // toggle the card.
        if (subscribeScrollListener != null) {
            areaList.removeOnScrollListener(subscribeScrollListener);
            subscribeScrollListener = null;
        }
        // Subscribed areas get no listener, leaving the card as updateHeader set it.
        if (!CacheManagerKt.isSubscribed(area.getId())) {
            // Uses the physical screen height: on a 2400 px tall display the card appears once the
            // list has scrolled more than 1200 px and hides again when scrolled back above that.
            int height = Resources.getSystem().getDisplayMetrics().heightPixels;
            // Show the subscribe card once scrolled past half the screen, if prices are offered
            subscribeScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                }

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    int scrollDistance = rv.computeVerticalScrollOffset();

                    if (!area.getIabPriceItemList().getIabPriceItem().isEmpty()) {
                        if (scrollDistance > (height / 2)) {
                            setSubscribeVisible(true);
                        } else {
                            setSubscribeVisible(false);
                        }
                    } else {
                        setSubscribeVisible(false);
                    }
                }
            };
            areaList.addOnScrollListener(subscribeScrollListener);
        }
    }

    /**
     * Runs before setupList on each delivery, so for unsubscribed areas the card starts hidden
     * until the scroll listener shows it.
     */
    private void updateHeader() {
        if (getView() == null) return;

        // Unsubscribed: the card is hidden and the header image gets a flat tint; theme 1 gives
        // the bar a plain colour, other themes an outlined drawable.
        if (!CacheManagerKt.isSubscribed(area.getId())) {
            emptyText.setText(getView().getContext().getString(R.string.subscription_not_purchased));
            emptyText.setTextSize(14);

            subscribeCard.setClickable(true);
            subscribeCard.setVisibility(View.GONE);
            if (ThemeUtils.getTheme() == 1) {
                ImageViewCompat.setImageTintList(headerImage, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.fontColorPrimaryDark)));
                emptyText.setTextColor(getView().getContext().getColor(R.color.fontColorPrimaryDark));
                bottomBar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.navigationBackground));
            } else {
                ImageViewCompat.setImageTintList(headerImage, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.fontColorPrimary)));
                emptyText.setTextColor(getView().getContext().getColor(R.color.navigationBackground));
                // A state list with a single empty state set applies the outline drawable in every
                // view state.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{}, ResourcesCompat.getDrawable(this.getResources(), R.drawable.border_radius_white_outline, null));
                bottomBar.setBackground(stateListDrawable);
            }
        } else {
            // Subscribed: the card is shown but made unclickable, and the header bitmap is redrawn
            // with a vertical gradient.
            emptyText.setText(getView().getContext().getString(R.string.subscription_purchased));
            emptyText.setTextSize(12);
            subscribeCard.setClickable(false);
            subscribeCard.setVisibility(View.VISIBLE);
            if (ThemeUtils.getTheme() == 1) {
                // Requires the header image to hold a BitmapDrawable; any other drawable type
                // makes this cast throw ClassCastException.
                Bitmap bitmap = tintBitmap(((BitmapDrawable) headerImage.getDrawable()).getBitmap(), ContextCompat.getColor(getView().getContext(), R.color.half_trans), ContextCompat.getColor(getView().getContext(), R.color.fontFiguration));
                headerImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                emptyText.setTextColor(getView().getContext().getColor(R.color.fontFiguration));
                bottomBar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.footBackground));
            } else {
                Bitmap bitmap = tintBitmap(((BitmapDrawable) headerImage.getDrawable()).getBitmap(), ContextCompat.getColor(getView().getContext(), R.color.fontFiguration), ContextCompat.getColor(getView().getContext(), R.color.fontFooter));
                headerImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                emptyText.setTextColor(getView().getContext().getColor(R.color.fontFooter));
                bottomBar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.dark_yellow));
            }
        }
    }

    /**
     * Pull-to-refresh calls reload; the spinner is stopped in onAreaReady when the next result
     * arrives.
     */
    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        refreshLayout.setOnRefreshListener(() -> reload());
    }

    /**
     * A cached area is delivered synchronously inside load, so onAreaReady may already have run
     * before this method returns.
     */
    private void reload() {
        areaLoader.load(areaId);
        firstLoad = true;
    }

    /**
     * The keys must match those read in onViewCreated. appointType picks the screen opened after
     * loading.
     */
    public static AreaHomeFragment newInstance(int areaId, int appointId, int appointType) {
        AreaHomeFragment fragment = new AreaHomeFragment();
        Bundle args = new Bundle();
        args.putInt("AreaId", areaId);
        args.putInt("AppointId", appointId);
        args.putInt("AppointType", appointType);
        fragment.setArguments(args);
        return fragment;
    }

    private void playRetryAnimation() {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
        retryButton.startAnimation(rotate);
        // The load starts once per tap; the timer only keeps the animation running for 2 s.
        areaLoader.load(areaId);
        // Runs two seconds in total; onTick does nothing, so only onFinish matters.
        new CountDownTimer(2000, 1000) {
            @Override
            public void onFinish() {
                retryButton.clearAnimation();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Binds every view field and wires the click targets; with no view yet it returns early and
     * leaves the fields unset.
     */
    private void initView() {
        if (getView() == null) return;

        subscribeCard = getView().findViewById(R.id.subscribe_card_view);
        bottomBar = getView().findViewById(R.id.bottom_bar);
        headerImage = getView().findViewById(R.id.image);
        emptyText = getView().findViewById(R.id.empty_text);
        areaList = getView().findViewById(R.id.home_list);
        titleText = getView().findViewById(R.id.title);
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        networkBanner = getView().findViewById(R.id.network_banner);
        contentLoading = getView().findViewById(R.id.content_loading_layout);
        // The retry button gets its click listener only in onAreaReady, when a load delivers null.
        retryButton = getView().findViewById(R.id.retry_button);


        View myMediaBtn = getView().findViewById(R.id.myMediaButton);
        myMediaBtn.setOnClickListener(this);

        View upBtn = getView().findViewById(R.id.up_button);
        upBtn.setOnClickListener(this);

        subscribeCard.setOnClickListener(this);
    }

    /**
     * Recolours a bitmap with a top-to-bottom gradient while keeping its shape: the original is
     * drawn first, then the gradient is drawn with SRC_IN, which keeps the gradient colour only
     * where the original has alpha, scaled by that alpha. A fully transparent pixel stays
     * transparent; an opaque pixel halfway down takes the colour midway between topColor and
     * bottomColor.
     */
    public Bitmap tintBitmap(Bitmap bitmap, int topColor, int bottomColor) {
        // The output size is the source scaled to the display density, so it can differ in pixels
        // from the source bitmap.
        int width = bitmap.getScaledWidth(getResources().getDisplayMetrics());
        int height = bitmap.getScaledHeight(getResources().getDisplayMetrics());
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();
        // The gradient line spans from y 0 to the full height, and CLAMP holds the end colours
        // beyond it.
        LinearGradient shader = new LinearGradient(0, 0, 0, height, topColor, bottomColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return outputBitmap;
    }

    public void setSubscribeVisible(boolean visible) {
        subscribeCard.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the cached area, a freshly parsed one, or null when nothing could be loaded; a
     * non-null area rebuilds the screen and null shows the retry state.
     */
    @Override
    public void onAreaReady(Area a) {
        // Ends a pull-to-refresh spinner whatever the result.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        area = a;
        if (a != null) {
            JinFMApplication.setAreaName(a.getDisplayName());
            if (firstLoad) {
                firstLoad = false;
            }

            updateHeader();
            setupList();

            // This navigates on the first delivery only; later deliveries and reloads stay here.
            // Only 2002 and 2001 navigate. Any other value, including the default -1, stays here.
            int targetType = appointType;
            // Clearing both the field and the argument keeps a recreated view, which rereads the
            // arguments in onViewCreated, from navigating a second time.
            appointType = -1;
            if (getArguments() != null) {
                getArguments().putInt("AppointType", -1);
            }
            switch (targetType) {
                case 2002://category
                    // Picks the last category whose id equals appointId, falling back to 0: with
                    // category ids 5, 9, 12 and appointId 9 the index is 1; with appointId 7
                    // nothing matches and the first category opens. The host context must be a
                    // MainActivity for the cast that follows.
                    int targetIndex = 0;
                    for (int i = 0; i < a.getCategories().size(); ++i) {
                        if (appointId == a.getCategories().get(i).getId()) {
                            targetIndex = i;
                        }
                    }

                    ((MainActivity) getView().getContext()).showFragment(CategoryFragment.newChannelFragment(a.getDisplayName(), targetIndex, a.getCategories(), areaName, a.getId(), !a.getIabPriceItemList().getIabPriceItem().isEmpty()));
                    break;

                // Opens the channel whose id is appointId, passed as a decimal string.
                case 2001:
                    ((MainActivity) getView().getContext()).openChannel(areaName, String.valueOf(appointId), 1001);
                    break;

            }
        } else {
            // Reached when the loader had no cache and the network gave nothing; the list is
            // hidden and the loading layout with the retry button is shown.
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(this);
            areaList.setVisibility(View.GONE);
            contentLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The media and subscribe branches cast the view's context to MainActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.myMediaButton) {
            // Tapping before any area has arrived does nothing.
            if (area == null) return;
            ((MainActivity)getView().getContext()).showFragmentIfResumed(new BookmarkRequest().create("2P", "", area.getPurchase().getBannerItem().getTxtHtml()));
        } else if (v.getId() == R.id.up_button) {
            HomeFragment.getInstance().setSubscribed(false);
            HomeFragment.getInstance().showSubscriptionDetail(app.player2.SubscriptionFragment.class.getSimpleName(), -1, -1, -1);
            // The screen name uses the area name set in onAreaReady.
            AnalyticsTracker.INSTANCE.setScreen("訂閱/" + JinFMApplication.getAreaName() + "/主頁");
            AnalyticsTracker.INSTANCE.setDefaultScreen("訂閱/主頁");
        } else if (v.getId() == R.id.subscribe_card_view) {
            ((MainActivity)getView().getContext()).showFragmentIfResumed(SubscriptionFragment.newInstance(0, area.getId()));
        } else if (v.getId() == R.id.retry_button) {
            playRetryAnimation();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_area_home, container, false);
    }

    /**
     * Pairs with onResume, so the receiver updates the banner only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        requireActivity().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API level UPSIDE_DOWN_CAKE the receiver is registered with RECEIVER_NOT_EXPORTED;
        // older levels use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireActivity().registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(networkReceiver, intentFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * initView must come before setupRefresh and the load, because load can deliver a cached area
     * synchronously into onAreaReady, which uses the bound views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        initView();
        setupRefresh();
        // Reads the keys written by newInstance; getInt returns 0 for any missing key.
        if (getArguments() != null) {
            areaId = getArguments().getInt("AreaId");
            appointId = getArguments().getInt("AppointId");
            appointType = getArguments().getInt("AppointType");
            areaName = JinFMApplication.formatIdWithSuffix(areaId);
        }

        // The loader lives as long as the fragment instance, so a recreated view reuses it.
        if (areaLoader == null) {
            areaLoader = new AreaLoader(this);
        }
        areaLoader.load(areaId);
    }

    // Shows the network banner while the connection is unavailable
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The banner is null until initView has run.
            if (networkBanner != null) {
                // The intent's contents are ignored; the banner follows the app-wide signal state,
                // compared by identity with the Unavailable singleton.
                if (AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                    networkBanner.setVisibility(View.VISIBLE);
                } else {
                    networkBanner.setVisibility(View.GONE);
                }
            }
        }
    };
}
