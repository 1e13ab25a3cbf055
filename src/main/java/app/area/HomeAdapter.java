/*
 * Builds the scrolling screen for one Area as a RecyclerView of fixed rows: a banner carousel, an
 * info card, a horizontal category strip, one row per block and a closing 'more' row. The
 * constructor stores the Area and screen name in static fields, so the nested holders, click
 * listeners and category adapter read whatever the most recently constructed HomeAdapter received.
 * Rows without data are inflated hidden with zero-size layout params rather than dropped from the
 * count. The carousel pads its pager with a copy page at each end, jumps silently across them to
 * loop, advances every five seconds from a background thread, and shares its real page index with
 * the tap handler through a static field.
 */
package app.area;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Area;
import com.galmebex.kotlin.data.Banner;
import com.galmebex.kotlin.data.Block;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;

import app.analytics.AnalyticsTracker;
import app.category.SubscriptionFragment;
import app.channel.views.ShapeType;
import app.channel2.CategoryFragment;
import app.common.BlockMode;
import app.common.CacheManagerKt;
import home.ChannelListAdapter2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HomeAdapter extends RecyclerView.Adapter {

    /**
     * Returned for the final row; onCreateViewHolder has no branch for it, so its else branch
     * inflates the 'more' row.
     */
    private final int typeUnknown = 200;
    private final int typeBanner = 0;
    private final int typeBlock = 3;
    private final int typeInfo = 1;
    private final int typeList = 2;
    private final int typeMore = 3;
    /**
     * Zero-based index of the banner currently shown, written by BannerPagerAdapter.setPrimaryItem
     * and read by BannerClickListener when a tap arrives; being static, it is one value shared by
     * every banner holder.
     */
    static int selectedBannerIndex = 0;


    /**
     * Told whether its subscribe control should show each time the info row binds.
     */
    private final AreaHomeFragment callback;
    /**
     * Static so the static nested holders can reach it; each new HomeAdapter replaces the value
     * for all of them.
     */
    private static Area area;
    private static String screenName;

    public HomeAdapter(AreaHomeFragment callback, String screenName, Area area) {
        this.callback = callback;
        HomeAdapter.screenName = screenName;
        HomeAdapter.area = area;
    }

    static Area getArea() {
        return area;
    }

    static String getScreenName() {
        return screenName;
    }

    /**
     * No blocks means no rows at all, banner included; otherwise three fixed rows, one per block
     * and the closing row, so 2 blocks give 6 rows.
     */
    @Override
    public int getItemCount() {
        if (area.getBlocks() == null || area.getBlocks().isEmpty()) {
            return 0;
        }
        return area.getBlocks().size()  + 4;
    }

    /**
     * Position 0 is the banner, 1 the info card, 2 the category strip, 3 up to blocks + 2 one
     * block each, and the last position typeUnknown; with 2 blocks, positions 3 and 4 are blocks
     * and 5 is the 'more' row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeBanner;
        }
        if (position == 1) {
            return typeInfo;
        }
        if (position == 2) {
            return typeList;
        }

        if (position < area.getBlocks().size() + 3) {
            return typeBlock;
        }

        return typeUnknown;
    }

    /**
     * Dispatches on the holder's class rather than the view type, so each branch fills the row
     * made by the matching onCreateViewHolder branch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BannerViewHolder) {
            BannerViewHolder holder = (BannerViewHolder) viewHolder;

            // An absent or empty banner list leaves the row collapsed as onCreateViewHolder made
            // it.
            if (area.getBanner() == null || area.getBanner().isEmpty()) {
                return;
            }
            // Screen size is read through the hosting MainActivity, so the item's context must be
            // that activity for the cast to succeed.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainActivity) viewHolder.itemView.getContext())
                    .getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Banner height is 40% of the screen width; the indicator gets a tenth of that
            double bannerHeight = displayMetrics.widthPixels / 2.5;
            // On a 1080-pixel-wide screen the banner gets 432 px and the indicator tabs 43 px.
            View bannerView = viewHolder.itemView.findViewById(R.id.client_banner_container);
            bannerView.getLayoutParams().height = (int) (bannerHeight);
            holder.getTabs().getLayoutParams().height = (int) bannerHeight / 10;

        } else if (viewHolder instanceof InfoViewHolder) {
            InfoViewHolder holder = (InfoViewHolder) viewHolder;
            holder.getTitleView().setText(area.getBeltTitle());
            holder.getSubtitleView().setText(area.getBeltContent());

            // The promotion card shows when the area is subscribed or has at least one in-app
            // price item, and the fragment's subscribe control follows the same choice; a
            // subscribed area's info row was already collapsed in onCreateViewHolder.
            if (CacheManagerKt.isSubscribed(area.getId()) || !area.getIabPriceItemList().getIabPriceItem().isEmpty()) {
                holder.getCardView().setVisibility(View.VISIBLE);
                callback.setSubscribeVisible(true);
            } else {
                holder.getCardView().setVisibility(View.GONE);
                callback.setSubscribeVisible(false);
            }

        } else if (viewHolder instanceof RecyclerViewHolder) {
            RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
            // A new horizontal layout manager and CategoryAdapter are built on every bind over the
            // area's current categories.
            holder.getRecyclerView()
                  .setLayoutManager(new LinearLayoutManager(JinFMApplication.getInstance(),
                          RecyclerView.HORIZONTAL, false));
            holder.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
            CategoryAdapter adapter = new CategoryAdapter(screenName, area.getCategories());
            holder.getRecyclerView().setAdapter(adapter);


        } else if (viewHolder instanceof BlockViewHolder) {
            BlockViewHolder holder = (BlockViewHolder) viewHolder;
            // The container is hidden; the block's content comes from the list filled by
            // ChannelListAdapter2.
            holder.getContainer().setVisibility(View.GONE);
            holder.getBlockList().setLayoutManager(new LinearLayoutManager(JinFMApplication.getInstance()));
            // The block index is the position minus the three fixed rows above it, so position 3
            // shows block 0.
            ChannelListAdapter2 channelListAdapter2 = new ChannelListAdapter2(screenName, BlockMode.BLOCK2P, ShapeType.SQUARE, ((Block) area.getBlocks().get(position - 3)).getType(), position - 3, area);
            holder.getBlockList().setItemAnimator(new DefaultItemAnimator());
            holder.getBlockList().setAdapter(channelListAdapter2);

        } else if (viewHolder instanceof MoreViewHolder) {
            MoreViewHolder holder = (MoreViewHolder) viewHolder;
            holder.getTitleView().setText(JinFMApplication.getInstance().getString(R.string.more_category_title));
            holder.getMoreButton().setText(JinFMApplication.getInstance().getString(R.string.more_category));
        }
    }

    /**
     * Visibility of the banner, info and category rows is decided once here, at creation, from the
     * Area held at that moment.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerViewHolder holder;

        if (viewType == typeBanner) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_home_banner, parent, false);
            if (area.getBanner() != null && !area.getBanner().isEmpty()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
                // Besides GONE, zero-by-zero layout params are set so the empty banner row takes
                // no space in the list.
                view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            return new BannerViewHolder(view);
        } else if (viewType == typeInfo) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_home_info, parent, false);
            // An area that is already subscribed gets no visible info row.
            if (CacheManagerKt.isSubscribed(area.getId())) {
                view.setVisibility(View.GONE);
                view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                view.setVisibility(View.VISIBLE);
            }
            return new InfoViewHolder(view);
        } else if (viewType == typeList) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_home_category, parent, false);
            holder = new RecyclerViewHolder(view);
            if (area.getCategories() != null && !area.getCategories().isEmpty()) {
                view.setVisibility(View.VISIBLE);
            } else {
                // With no categories the strip row is collapsed the same way as an empty banner
                // row.
                view.setVisibility(View.GONE);
                view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            return holder;
        } else if (viewType == typeBlock) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_area_block_list, parent, false);
            return new BlockViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_home_more, parent, false);
            return new MoreViewHolder(view);
        }
    }

    /**
     * Holds the banner ViewPager and its tab indicator, and owns looping, auto-advance and tap
     * handling for them.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {

        private final ViewPager pager;
        private final TabLayout tabs;
        private BannerPagerAdapter bannerAdapter;
        //restorePage: to create an infinite scroll for ViewPager.
        int restorePage = -1;
        /**
         * Worker started when the row is attached and interrupted when it is detached; null while
         * detached.
         */
        private Thread scrollThread;

        /**
         * Pages are the banners plus one copy at each end, so item 1 is the first real banner and
         * is selected without animation. The setup calls still run with no banner list: setupTabs
         * then hides the tabs and startAutoScroll registers nothing.
         */
        public BannerViewHolder(View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.pager);
            tabs = itemView.findViewById(R.id.indicator);

            if (getArea().getBanner() != null) {
                bannerAdapter = new BannerPagerAdapter(itemView.getContext(), getArea().getBanner());
                pager.setAdapter(bannerAdapter);
                pager.setCurrentItem(1, false);
            }

            setupTabs();
            startAutoScroll();
            setupPageListener();
            setupGestures(itemView.getContext());
        }

        TabLayout getTabs() {
            return tabs;
        }

        /**
         * Moves one page right with animation; from the last pager item (banners + 1) it goes to
         * item 0, a padding page that the page listener then replaces with the real last banner.
         */
        private void advancePage() {
            if (this.pager.getCurrentItem() == this.bannerAdapter.getCount() - 1) {
                this.pager.setCurrentItem(0);
            } else {
                this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
            }
        }

        /**
         * Repeatedly sleeps 5 s off the UI thread, then posts one page advance to the UI thread.
         * An interrupt ends the loop.
         */
        private void autoScroll() {
            // Runs on the worker thread; the page change is posted through the activity because
            // views may only be changed on the UI thread.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                    // Catching the interrupt clears the thread's interrupted flag, so the loop is
                    // left by returning rather than by the while condition.
                    return;
                }

                ((MainActivity) this.itemView.getContext())
                        .runOnUiThread(this::advancePage);
            }
        }

        /**
         * Auto-scroll is set up only for two or more banners. Each attach starts a new thread and
         * each detach interrupts it, so a row scrolled off screen stops advancing.
         */
        private void startAutoScroll() {
            if (getArea().getBanner() != null && (getArea().getBanner()).size() > 1) {
                itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        scrollThread = new Thread(BannerViewHolder.this::autoScroll);
                        scrollThread.start();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        if (scrollThread != null) {
                            scrollThread.interrupt();
                            scrollThread = null;
                        }
                    }
                });
            }
        }

        /**
         * Each touch event goes to the detector but the listener returns false, so the ViewPager
         * still gets the event: swipes keep working while confirmed single taps reach
         * BannerClickListener.
         */
        private void setupGestures(Context context) {
            final GestureDetector gesture = new GestureDetector(itemView.getContext(),
                    new HomeAdapter.BannerClickListener(context));
            this.pager.setOnTouchListener((v, event) -> {
                gesture.onTouchEvent(event);
                return false;
            });
        }

        /**
         * setupWithViewPager makes one tab per pager item, banners + 2. Each tab gets a small side
         * margin, then the first tab's view is hidden and the tab at index banners is removed,
         * leaving as many visible tabs as banners: 3 banners give 5 tabs, 3 visible.
         */
        private void setupTabs() {


            if (getArea().getBanner() != null) {
                if (!getArea().getBanner().isEmpty()) {
                    this.tabs.setupWithViewPager(pager, true);

                    for (int i = 0; i < this.tabs.getTabCount(); ++i) {
                        View tabView = ((ViewGroup) this.tabs.getChildAt(0)).getChildAt(i);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                        lp.setMarginStart(getTabMargin());
                        lp.setMarginEnd(getTabMargin());
                        tabView.setLayoutParams(lp);
                    }

                    ((ViewGroup) this.tabs.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                    this.tabs.removeTab(this.tabs.getTabAt(getArea().getBanner().size()));

                } else {
                    this.tabs.setVisibility(View.GONE);
                }
            } else {
                this.tabs.setVisibility(View.GONE);
            }
        }

        /**
         * Landing on item 0, the copy of the last banner, schedules a jump to item realCount;
         * landing on item realCount + 1, the copy of the first, schedules a jump to item 1. With 3
         * banners, swiping left from item 1 reaches 0 and is moved to 3.
         */
        private void setupPageListener() {
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // The jump to the real page waits until scrolling settles and is done without
                    // animation, so the wrap is not seen.
                    if (state == ViewPager.SCROLL_STATE_IDLE && restorePage >= 0) {
                        BannerViewHolder.this.pager.setCurrentItem(BannerViewHolder.this.restorePage, false);
                        BannerViewHolder.this.restorePage = -1;
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        BannerViewHolder.this.restorePage = BannerViewHolder.this.bannerAdapter.getRealCount();
                    } else if (position == BannerViewHolder.this.bannerAdapter.getRealCount() + 1) {
                        BannerViewHolder.this.restorePage = 1;
                    }

                }
            });
        }

        /**
         * Raw pixels per tab side, stepped by screen width: 1 below 1440 px, 2 from 1440, 3 from
         * 2160.
         */
        int getTabMargin() {
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            return screenWidth >= 2160 ? 3 : (screenWidth >= 1440 ? 2 : 1);
        }
    }

    /**
     * Holds the info row's title, subtitle and promotion card; tapping the card opens
     * SubscriptionFragment for the current area.
     */
    private static class InfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final MaterialCardView cardView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.content_title_view);
            subtitleView = itemView.findViewById(R.id.content_subtitle_view);
            cardView = itemView.findViewById(R.id.promotion_button);

            // The area id is read at tap time through the static getter, not captured when the
            // holder is created.
            cardView.setOnClickListener(v -> {
                ((MainActivity)itemView.getContext())
                        .showFragmentIfResumed(SubscriptionFragment
                        .newInstance(0, getArea().getId()));
            });
        }

        MaterialCardView getCardView() {
            return cardView;
        }

        TextView getSubtitleView() {
            return subtitleView;
        }

        TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * Wraps the nested list that shows the category strip.
     */
    private static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.category_list);
        }

        RecyclerView getRecyclerView() {
            return recyclerView;
        }
    }

    /**
     * Holds a block row's container and the nested list that shows the block's channels.
     */
    private static class BlockViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout container;
        private final RecyclerView blockList;

        public BlockViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            blockList = itemView.findViewById(R.id.block1pList);
        }

        RelativeLayout getContainer() {
            return container;
        }

        RecyclerView getBlockList() {
            return blockList;
        }
    }

    /**
     * Holds the closing row; its button opens CategoryFragment at index 0 with all of the area's
     * categories and whether the area has price items.
     */
    private static class MoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView moreButton;

        public MoreViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.more_title_view);
            moreButton = itemView.findViewById(R.id.more_button);

            moreButton.setOnClickListener(v -> {
                ((MainActivity)itemView.getContext()).showFragment(CategoryFragment
                        .newChannelFragment(getArea().getDisplayName(),
                                0, getArea().getCategories(), getScreenName(), getArea().getId(), !getArea().getIabPriceItemList().getIabPriceItem().isEmpty()));
            });
        }

        TextView getTitleView() {
            return titleView;
        }

        TextView getMoreButton() {
            return moreButton;
        }
    }

    /**
     * Feeds the horizontal category strip from an untyped list whose items are cast to Category.
     * Its screen name is static too, so each construction replaces it for all CategoryAdapter
     * instances and the item click handler reads the latest one.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter {

        private static String screenName;
        private final List categories;

        public CategoryAdapter(String screenName, List categories) {
            CategoryAdapter.screenName = screenName;
            this.categories = categories;
        }

        static String getScreenName() {
            return screenName;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * Aims for four cards across the screen: each slot is a quarter of the width and a 96 dp
         * card gets half the spare space on each side. At 1080 px wide and density 2.625 the slot
         * is 270 px, the card 252 px, so each margin is 9 px; when 96 dp is not narrower than the
         * slot the margins are 0.
         */
        private void applyItemMargins(RecyclerView.ViewHolder holder) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int itemMargin = (screenWidth / 4);
            float scale = dm.density;
            int dpWidthInPx = (int) (96.0f * scale);
            if (dpWidthInPx < itemMargin) {
                itemMargin = (itemMargin - dpWidthInPx) / 2;
            } else {
                itemMargin = 0;
            }
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
            holder.itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CategoryViewHolder) {
                applyItemMargins(holder);
                // The image shows only on the first item, and only when that category's id is 0.
                if (position == 0 && ((Category) categories.get(position)).getId() == 0) {
                    ((CategoryViewHolder) holder).getImageView().setVisibility(View.VISIBLE);
                } else {
                    ((CategoryViewHolder) holder).getImageView().setVisibility(View.GONE);
                }
                ((CategoryViewHolder) holder).getTitleView().setText(((Category) categories.get(position)).getTitle());
                // Card elevation is set to 0 below Android 9 (API 28).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    ((CategoryViewHolder) holder).getCardView().setCardElevation(0);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_category, parent, false);
            return new CategoryViewHolder(convertView);
        }

        private static class CategoryViewHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView cardView;
            private final ImageView imageView;
            private final TextView titleView;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.category_card_view);
                imageView = itemView.findViewById(R.id.category_image_view);
                titleView = itemView.findViewById(R.id.category_title_view);


                // The tapped index comes from getLayoutPosition at click time and is passed with
                // the full category list, so the opened screen starts at the chosen category.
                cardView.setOnClickListener(v -> {
                    ((MainActivity) itemView.getContext())
                            .showFragment(
                                    CategoryFragment
                                            .newChannelFragment(
                                                    getArea().getDisplayName(),
                                                    getLayoutPosition(),
                                                    getArea().getCategories(),
                                                    CategoryAdapter.getScreenName(),
                                                    getArea().getId(),
                                                    !getArea().getIabPriceItemList().getIabPriceItem().isEmpty())
                            );
                });
            }

            MaterialCardView getCardView() {
                return cardView;
            }

            TextView getTitleView() {
                return titleView;
            }

            ImageView getImageView() {
                return imageView;
            }
        }
    }

    //Banner Click Listener Start
    static class BannerClickListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Used to start the browser, channel screen or view intent a tapped banner asks for.
         */
        private final Context context;

        public BannerClickListener(Context context) {
            this.context = context;
        }

        /**
         * Returns the start index of the number-th "/", or 0 when text has fewer slashes than that.
         * Callers treat 0 as not found.
         */
        public int findSlashIndex(String text, int number) {
            final Matcher matcher = Pattern.compile("/").matcher(text);
            int count = 0;
            int position = 0;
            while (matcher.find() && ++count != number) {}
            if (!matcher.hitEnd()) {
                position = matcher.start();
            }
            return position;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The banner is taken from selectedBannerIndex, the page shown when the tap is
            // confirmed.
            final String type = ((Banner) getArea().getBanner().get(selectedBannerIndex)).getActionType();

            // Type 1 opens the in-app browser, 2 opens a channel from a link, 3 hands the link to
            // the system; any other value does nothing, yet the tap is still consumed.
            switch (type) {
                case "1":
                    // If resolveUrl returns an empty string, the raw action URL is opened instead.
                    String resolvedUrl = AnalyticsTracker.INSTANCE.resolveUrl(true,
                            ((Banner) getArea().getBanner().get(selectedBannerIndex)).getAction(), "2C");
                    InAppBrowserActivity.start(context, (resolvedUrl.isEmpty() ? ((Banner) getArea().getBanner().get(selectedBannerIndex)).getAction() : resolvedUrl), InAppBrowserActivity.DEFAULT_COLOR, 101);
                    break;
                case "2":
                    String action = ((Banner) getArea().getBanner().get(selectedBannerIndex)).getAction();
                    int firstSlash = findSlashIndex(action, 2) + 1;
                    int secondSlash = findSlashIndex(action, 3);
                    String linkType = (firstSlash > 0 && secondSlash > 0) ? action.substring(firstSlash, secondSlash) : "";
                    if (linkType.equals("project")) {
                        int thirdSlash = findSlashIndex(action, 3) + 1;
                        String projectId = action.substring(thirdSlash);
                        // Only a MainActivity context can open the channel; any other context
                        // leaves the tap without effect.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).openAreaChannel(getScreenName(), getArea().getDisplayName(), projectId, 1001, !getArea().getIabPriceItemList().getIabPriceItem().isEmpty());
                        }
                    }
                    break;
                case "3":
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((Banner) getArea().getBanner().get(selectedBannerIndex)).getAction()));
                    context.startActivity(webIntent);
                    break;
            }

            // Returning true marks the tap as handled.
            return true;
        }
    }
//Banner Click Listener End


    static class BannerPagerAdapter extends PagerAdapter {
        /**
         * Banners shown by the pager, which adds one extra page at each end of the list.
         */
        private final List banners;
        private final Context context;

        BannerPagerAdapter(Context context, List banners) {
            this.context = context;
            this.banners = banners;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (this.banners != null) {
                // The two padding pages are added only for a non-empty list, so 3 banners give 5
                // pages.
                return (this.banners.isEmpty()) ? 0 : this.banners.size() + 2;
            } else {
                return 0;
            }
        }

        /**
         * Converting to the real index keeps selectedBannerIndex inside the banner list even while
         * a padding page is primary.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            selectedBannerIndex = this.toRealPosition(position);
        }

        /**
         * With 3 banners: 0 maps to 2 (copy of the last), 4 maps to 0 (copy of the first), and 1
         * to 3 map to 0 to 2.
         */
        private int toRealPosition(int position) {
            if (position == 0) {
                return this.getRealCount() - 1;
            } else {
                return position == this.getRealCount() + 1 ? 0 : position - 1;
            }
        }

        /**
         * Each page is a new ImageView added to the container and returned as the page key, which
         * isViewFromObject compares by identity and destroyItem removes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = this.toRealPosition(position);
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (this.banners != null && !TextUtils.isEmpty(((Banner) this.banners.get(realPosition)).getUrl())) {
                // The first attempt loads only from Picasso's local cache, resized to 920x368 in
                // RGB_565; on error the same URL is loaded again with the network allowed, showing
                // the no_image drawable while loading or on failure.
                Picasso.get().load(((Banner) this.banners.get(realPosition)).getUrl())
                        .config(Bitmap.Config.RGB_565)
                        .resize(920, 368)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                Picasso.get().load(Uri.parse(((Banner) BannerPagerAdapter.this.banners
                                        .get(realPosition)).getUrl()))
                                        .placeholder(R.drawable.no_image)
                                        .error(R.drawable.no_image)
                                        .into(imageView);
                            }
                        });
            } else {
                // A banner with an empty URL shows the no_image drawable.
                Picasso.get().load(R.drawable.no_image).into(imageView);
            }

            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Number of real banners, 0 for a null list, not counting the two padding pages.
         */
        int getRealCount() {
            return this.banners == null ? 0 : this.banners.size();
        }
    }
}
