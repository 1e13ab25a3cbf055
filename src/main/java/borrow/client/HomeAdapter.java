/*
 * Feeds a vertical RecyclerView for a home screen. Position 0 is a banner carousel, 1 a
 * borrow-records row, 2 a category row, and each position from 3 on is one row per client block.
 * onCreateViewHolder inflates a layout for each view type and collapses the banner, records or
 * category row when its data is empty. onBindViewHolder then attaches a nested RecyclerView with
 * its own adapter to each holder. inflatedView holds the view created last and is used everywhere
 * only as a Context source; the banner holder pads its pager with a wrap-around page at each end,
 * advances it every 5 s from a background thread, and opens a banner's action on a single tap.
 */
package borrow.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Banner;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;

import app.channel.views.ShapeType;
import category.CategoryAdapter;
import home.ChannelListAdapter2;

import java.util.List;
import com.galmebex.jinfm.R;

public class HomeAdapter extends RecyclerView.Adapter {
    private final boolean autoScroll = true;
    private final BorrowRecords borrowRecords;
    private final Client client;
    /**
     * Real index of the banner on the pager's primary page. It is written by
     * BannerPagerAdapter.setPrimaryItem and read by the tap listener.
     */
    private int currentBanner;
    /**
     * The last view inflated by onCreateViewHolder. Other methods take its Context and cast it to
     * MainActivity, so at least one holder must exist before any bind, and that Context must be a
     * MainActivity or the cast throws.
     */
    private View inflatedView;
    /**
     * Bound block rows read their channels from this list at adapter position minus 3, while the
     * item count and view types come from client.getBlocks().
     */
    public List<Block> blocks;
    private final int headerCount = 3;
    private final int bannerViewType = 0;
    private final int recordsViewType = 1;
    private final int blockViewType = 2;
    private final int blockItemViewType = 4;
    private final int footerViewType = 5;
    private final int footerHeight = 200;
    private final String homeType;

    public HomeAdapter(String homeType, Client client, List<Block> blocks, BorrowRecords borrowRecords) {
        this.homeType = homeType;
        this.client = client;
        this.blocks = blocks;
        this.borrowRecords = borrowRecords;
    }

    /**
     * Picks a block row's view type from its channel count: exactly 2 channels gives 5, and any
     * other count gives 4. Both values fall to the default branch of onCreateViewHolder and get
     * the same block layout.
     */
    private int blockViewType(int channelCount) {
        if (channelCount != 2) {
            return 4;
        }
        return 5;
    }

    @Override
    public int getItemCount() {
        // Three header rows always exist, plus one per client block. Null blocks leave only the
        // three headers, and 5 blocks give 8 items.
        if (client.getBlocks() != null) {
            return client.getBlocks().size() + 3 ;
        }
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Default types are 0, 1 and 2 for the first three positions and 5 for any other. The loop
        // then gives position index + 3 the type of block index, so position 4 uses block 1.
        int viewType = position != 0 ? position != 1 ? position != 2 ? 5 : 2 : 1 : 0;
        for (int index = 0; this.client.getBlocks() != null && index < this.client.getBlocks().size(); index++) {
            if (position == index + 3) {
                viewType = blockViewType(this.client.getBlocks().get(index).getChannels().size());
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerHolder) {
            // Every bind replaces the nested list's layout manager and adapter, so a recycled
            // holder shows the data of its new position.
            RecyclerHolder recyclerHolder = (RecyclerHolder) holder;
            // inflatedView is whichever view was inflated last; only its Context is used here.
            RecyclerHolder.getRecyclerView(recyclerHolder).setLayoutManager(new LinearLayoutManager(this.inflatedView.getContext(), RecyclerView.HORIZONTAL, false));
            RecyclerHolder.getRecyclerView(recyclerHolder).setHasFixedSize(true);
            RecyclerHolder.getRecyclerView(recyclerHolder).setClipToPadding(false);
            RecyclerHolder.getRecyclerView(recyclerHolder).setItemAnimator(new DefaultItemAnimator());
            // The category row lists categories horizontally through CategoryAdapter, which also
            // receives the home type and the borrow records.
            RecyclerHolder.getRecyclerView(recyclerHolder).setAdapter(new CategoryAdapter(this.homeType, this.client, this.borrowRecords));
        } else if (holder instanceof BlockListHolder) {
            // The nested block list is laid out vertically, using the default orientation of
            // LinearLayoutManager.
            BlockListHolder blockListHolder = (BlockListHolder) holder;
            // The container is hidden, so only the list shows.
            BlockListHolder.getContainer(blockListHolder).setVisibility(View.GONE);
            BlockListHolder.getBlockList(blockListHolder).setLayoutManager(new LinearLayoutManager(this.inflatedView.getContext()));
            // position - 3 turns the adapter position into a block index. The index is also passed
            // to ChannelListAdapter2, together with the square shape and that block's channels.
            ChannelListAdapter2 channelListAdapter2 = new ChannelListAdapter2(true, this.homeType, ShapeType.SQUARE, position - 3, this.client, this.blocks.get(position - 3).getChannels());
            BlockListHolder.getBlockList(blockListHolder).setItemAnimator(new DefaultItemAnimator());
            BlockListHolder.getBlockList(blockListHolder).setAdapter(channelListAdapter2);
        } else if (holder instanceof RecordsHolder) {
            // With null or empty records nothing is bound, matching onCreateViewHolder, which has
            // already collapsed this row to zero size.
            if (this.borrowRecords != null && !this.borrowRecords.getBorrowRecords().isEmpty()) {
                // The anonymous layout manager makes each record item as wide as the list and 45%
                // of the display height. For example, a 2000-pixel-tall display gives items 900
                // pixels high.
                LinearLayoutManager layoutManager = new LinearLayoutManager(inflatedView.getContext()) {
                    @Override
                    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                        DisplayMetrics metrics = new DisplayMetrics();
                        ((MainActivity) HomeAdapter.this.inflatedView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int height = (int) (((double) metrics.heightPixels) * (0.45d));
                        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
                    }
                };
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                RecordsHolder recordsHolder = (RecordsHolder) holder;
                // The title is the records title string followed by a space and the number of
                // records.
                RecordsHolder.getTitleView(recordsHolder).setText(inflatedView.getContext().getString(R.string.borrow_records_title) + " " + borrowRecords.getBorrowRecords().size());
                RecordsHolder.getRecordsList(recordsHolder).setLayoutManager(layoutManager);
                RecordsHolder.getRecordsList(recordsHolder).setItemAnimator(new DefaultItemAnimator());
                // Padding is given in raw pixels, 16 on each side, not in density-independent
                // units.
                RecordsHolder.getRecordsList(recordsHolder).setPadding(16,16,16,16);
                RecordsHolder.getRecordsList(recordsHolder).setAdapter(new BorrowRecordAdapter(homeType, this.client, this.borrowRecords));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Chooses a layout by type: 0 banner, 1 records, 2 categories, 200 empty, and any other
        // type, including the block types 4 and 5, a block row. Each branch stores the new view in
        // inflatedView before building the holder, because the holder constructors read it.
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 2) {
                    if (viewType != 200) {
                        this.inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_block, viewGroup, false);
                        return new BlockListHolder(this.inflatedView);
                    }
                    this.inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_empty, viewGroup, false);
                    return new EmptyHolder(this.inflatedView);
                }
                this.inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_categories, viewGroup, false);
                RecyclerHolder recyclerHolder = new RecyclerHolder(this.inflatedView);
                // A collapsed row keeps its adapter slot but takes no space, since it is hidden
                // and given 0 by 0 layout params.
                if (this.client.getCategories() == null || this.client.getCategories().isEmpty()) {
                    this.inflatedView.setVisibility(View.GONE);
                    this.inflatedView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    this.inflatedView.setVisibility(View.VISIBLE);
                }
                return recyclerHolder;
            }
            this.inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_records, viewGroup, false);
            RecordsHolder recordsHolder = new RecordsHolder(this.inflatedView);
            if (this.borrowRecords == null || this.borrowRecords.getBorrowRecords().isEmpty()) {
                this.inflatedView.setVisibility(View.GONE);
                this.inflatedView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                this.inflatedView.setVisibility(View.VISIBLE);
            }
            return recordsHolder;
        }
        this.inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_banner, viewGroup, false);
        // The holder is built before the emptiness check, so its constructor also runs with a null
        // or empty banner list.
        BannerHolder bannerHolder = new BannerHolder(this.inflatedView);
        if (this.client.getBanners() == null || this.client.getBanners().isEmpty()) {
            this.inflatedView.setVisibility(View.GONE);
            // An empty banner row gets 0 by 1 layout params, so it stays one pixel tall.
            this.inflatedView.setLayoutParams(new RecyclerView.LayoutParams(0, 1));
        } else {
            this.inflatedView.setVisibility(View.VISIBLE);
        }
        return bannerHolder;
    }

    static class RecordsHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recordsList;
        private final TextView titleView;

        RecordsHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.client_records_title);
            this.recordsList = view.findViewById(R.id.client_records_list);
        }

        static RecyclerView getRecordsList(RecordsHolder recordsHolder) {
            return recordsHolder.recordsList;
        }

        static TextView getTitleView(RecordsHolder recordsHolder) {
            return recordsHolder.titleView;
        }
    }

    class BannerTapListener extends GestureDetector.SimpleOnGestureListener {
        BannerTapListener() {
        }

        /**
         * On a confirmed single tap, opens the current banner's action as a VIEW intent when its
         * action type is "3". If no activity handles it, the exception is swallowed. The true
         * return value is never seen by the pager, because the touch listener always returns
         * false.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if (HomeAdapter.this.client.getBanners() != null && HomeAdapter.this.client.getBanners().get(HomeAdapter.this.currentBanner).getActionType().equals("3")) {
                // The action string is parsed into a URI as it stands; whether an activity
                // resolves it decides between launching and the silent catch.
                Uri uri = Uri.parse(HomeAdapter.this.client.getBanners().get(HomeAdapter.this.currentBanner).getAction());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    HomeAdapter.this.inflatedView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
            return true;
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        final BannerPagerAdapter bannerAdapter;
        private final TabLayout tabs;
        private final ViewPager pager;
        /**
         * Set to true by the scroll loop itself when it starts, and checked before each sleep.
         */
        private boolean autoScrolling = false;
        /**
         * Reference to the running auto-scroll thread. stopAutoScroll clears it, and
         * startAutoScroll starts no new thread while it is non-null.
         */
        private Thread scrollThread;
        /**
         * Page to jump to without animation once the pager settles, or -1 for none. onPageSelected
         * sets it when a wrap-around page is reached.
         */
        int pendingPage = -1;

        BannerHolder(View view) {
            super(view);
            this.pager = view.findViewById(R.id.client_banner_pager);
            this.tabs = view.findViewById(R.id.client_banner_tabs);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainActivity) HomeAdapter.this.inflatedView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double width = displayMetrics.widthPixels;
            // The banner is a quarter of the screen width tall and the tabs a tenth of that. For
            // example, a 1080-pixel width gives a 270-pixel banner and 27-pixel tabs.
            int height = (int) (width / 4.0d);
            view.findViewById(R.id.client_banner_container).getLayoutParams().height = height;
            this.tabs.getLayoutParams().height = height / 10;
            this.bannerAdapter = new BannerPagerAdapter(view.getContext(), HomeAdapter.this.client.getBanners());
            this.pager.setAdapter(this.bannerAdapter);
            // Starts on page 1, the first real banner, because page 0 is the wrap-around copy of
            // the last one.
            this.pager.setCurrentItem(1, false);
            setupTabs();
            // Scrolling starts here and again on every attach, and stops on every detach; the
            // scrollThread check keeps a second thread from starting while one is recorded.
            startAutoScroll();
            this.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    startAutoScroll();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopAutoScroll();
                }
            });
            setupPageListener();
            setupGesture();
        }

        private void advancePage() {
            ViewPager viewPager;
            int item;
            // getCount() is banner count + 2, so from the last page the auto-scroll returns to page 0.
            if (this.pager.getCurrentItem() == this.bannerAdapter.getCount() - 1) {
                viewPager = this.pager;
                item = 0;
            } else {
                viewPager = this.pager;
                item = viewPager.getCurrentItem() + 1;
            }
            // Example with 3 banners: the pages are 0 to 4. Advancing from 3 selects 4, whose
            // pending jump moves the pager to page 1 without animation once it is idle.
            viewPager.setCurrentItem(item);
        }

        /**
         * Runs on a background thread. It sleeps 5 s, then posts a page advance to the UI thread,
         * for as long as autoScrolling is true. An interrupt ends the loop.
         */
        private void autoScrollLoop() {
            this.autoScrolling = true;
            while (this.autoScrolling) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    // Returning ends the thread. stopAutoScroll relies on this interrupt, since it
                    // leaves autoScrolling unchanged.
                    return;
                }
                ((MainActivity) this.itemView.getContext()).runOnUiThread(() -> advancePage());
            }
        }

        private void startAutoScroll() {
            // Auto-scroll needs more than one banner. Nothing starts with zero or one banner, with
            // a null list, or while a thread is already recorded.
            if (HomeAdapter.this.client.getBanners() != null && HomeAdapter.this.client.getBanners().size() > 1 && this.scrollThread == null) {
                this.scrollThread = new Thread(this::autoScrollLoop);
                this.scrollThread.start();
            }
        }

        private void stopAutoScroll() {
            if (this.scrollThread != null) {
                // The interrupt wakes the sleeping loop so it returns, and clearing the reference
                // lets a later attach start a new thread.
                this.scrollThread.interrupt();
                this.scrollThread = null;
            }
        }

        private void setupGesture() {
            // Touches go to a gesture detector only to detect taps; returning false leaves swiping
            // to the pager.
            final GestureDetector gestureDetector = new GestureDetector(HomeAdapter.this.inflatedView.getContext(), new BannerTapListener());
            this.pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    gestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });
        }

        private void setupTabs() {
            if (HomeAdapter.this.client.getBanners() != null) {
                // Tabs are linked only with two or more banners. setupWithViewPager makes one tab
                // per pager page, that is banner count + 2, and each tab gets a small margin on
                // both sides.
                if (HomeAdapter.this.client.getBanners().size() > 1) {
                    this.tabs.setupWithViewPager(this.pager, true);
                    for (int i = 0; i < this.tabs.getTabCount(); i++) {
                        View tab = ((ViewGroup) this.tabs.getChildAt(0)).getChildAt(i);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                        layoutParams.setMarginStart(getTabMargin());
                        layoutParams.setMarginEnd(getTabMargin());
                        tab.setLayoutParams(layoutParams);
                    }
                    // the first tab belongs to the leading wrap-around page
                    ((ViewGroup) this.tabs.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                    // Removes the tab at the index equal to the banner count. For example, with 3
                    // banners the 5 tabs lose the one at index 3, which leaves 4 with the first
                    // hidden.
                    this.tabs.removeTab(this.tabs.getTabAt(HomeAdapter.this.client.getBanners().size()));
                    return;
                } else if (HomeAdapter.this.client.getBanners().isEmpty()) {
                    this.tabs.setVisibility(View.GONE);
                    return;
                } else {
                    return;
                }
            }
            this.tabs.setVisibility(View.GONE);
        }

        private void setupPageListener() {
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A pending wrap-around jump is applied only once scrolling is idle, then
                    // cleared.
                    if (state == ViewPager.SCROLL_STATE_IDLE && BannerHolder.this.pendingPage >= 0) {
                        BannerHolder.this.pager.setCurrentItem(BannerHolder.this.pendingPage, false);
                        BannerHolder.this.pendingPage = -1;
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // wrap-around pages jump to their real counterpart once scrolling stops
                    if (position == 0) {
                        // Page 0 mirrors the last banner, so its real page is getRealCount(). With
                        // 3 banners, page 0 leads to page 3 and page 4 leads to page 1.
                        BannerHolder.this.pendingPage = BannerHolder.this.bannerAdapter.getRealCount();
                    } else if (position == BannerHolder.this.bannerAdapter.getRealCount() + 1) {
                        BannerHolder.this.pendingPage = 1;
                    }
                }
            });
        }

        /**
         * Margin in pixels for each side of a tab, chosen from the full display width: 3 from 2160
         * pixels, 2 from 1440, otherwise 1. A 1080-pixel display gives 1.
         */
        int getTabMargin() {
            int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
            if (widthPixels >= 2160) {
                return 3;
            }
            return widthPixels >= 1440 ? 2 : 1;
        }
    }

    class BannerPagerAdapter extends PagerAdapter {
        private final List<Banner> banners;
        private final Context context;

        BannerPagerAdapter(Context context, List<Banner> list) {
            this.context = context;
            this.banners = list;
        }

        /**
         * Maps a pager page to a banner index: page 0 to the last banner, page realCount + 1 to
         * the first, and any other page p to p - 1. With 3 banners, pages 0 to 4 map to 2, 0, 1,
         * 2, 0.
         */
        private int toRealPosition(int position) {
            if (position == 0) {
                return getRealCount() - 1;
            }
            if (position == getRealCount() + 1) {
                return 0;
            }
            return position - 1;
        }

        int getRealCount() {
            if (banners == null) {
                return 0;
            }
            return banners.size();
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 pages, so no wrap-around pages are added without
            // banners.
            List<Banner> list = this.banners;
            if (list != null) {
                if (list.isEmpty()) {
                    return 0;
                }
                // one extra page at each end for wrap-around
                return this.banners.size() + 2;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            final int realPosition = toRealPosition(position);
            final ImageView banner = new ImageView(this.context);
            banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A null list, or a banner with an empty URL, shows the placeholder without trying a
            // load.
            if (this.banners == null || TextUtils.isEmpty(this.banners.get(realPosition).getUrl())) {
                Picasso.get().load(R.mipmap.ic_banner_placeholder).into(banner);
            } else {
                // First loads the URL from Picasso's caches only, decoded as RGB_565. On failure,
                // onError loads the same URL again under the default network policy, showing the
                // placeholder while loading and on error.
                Picasso.get().load(this.banners.get(realPosition).getUrl()).error(R.mipmap.ic_banner_placeholder).config(Bitmap.Config.RGB_565).networkPolicy(NetworkPolicy.OFFLINE).into(banner, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(Uri.parse(BannerPagerAdapter.this.banners.get(realPosition).getUrl())).placeholder(R.mipmap.ic_banner_placeholder).error(R.mipmap.ic_banner_placeholder).into(banner);
                    }
                });
            }
            // The same ImageView is added to the container and returned as the page key.
            // isViewFromObject compares that key by identity, and destroyItem removes it.
            viewGroup.addView(banner);
            return banner;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup viewGroup, int position, Object object) {
            super.setPrimaryItem(viewGroup, position, object);
            // Stores the real banner on screen, so a tap opens the banner currently shown rather
            // than the wrap-around page index.
            HomeAdapter.this.currentBanner = toRealPosition(position);
        }
    }

    static class RecyclerHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;

        public RecyclerHolder(View view) {
            super(view);
            this.recyclerView = view.findViewById(R.id.client_category_list);
        }

        static RecyclerView getRecyclerView(RecyclerHolder recyclerHolder) {
            return recyclerHolder.recyclerView;
        }
    }

    static class BlockListHolder extends RecyclerView.ViewHolder {
        private final RecyclerView blockList;
        private final RelativeLayout container;

        BlockListHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.client_block_container);
            this.blockList = view.findViewById(R.id.client_block_list);
        }

        static RecyclerView getBlockList(BlockListHolder blockListHolder) {
            return blockListHolder.blockList;
        }

        static RelativeLayout getContainer(BlockListHolder blockListHolder) {
            return blockListHolder.container;
        }
    }

    /**
     * Holder for the type 200 empty layout; onBindViewHolder has nothing to bind for it.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View view) {
            super(view);
        }
    }
}
