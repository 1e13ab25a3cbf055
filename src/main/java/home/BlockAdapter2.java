/*
 * Builds the rows of a scrolling home screen from banners, categories, blocks and an optional
 * property: one banner pager, one category shelf, one row per block, then a footer.
 * getItemViewType runs each block's type through mapBlockViewType to pick a holder kind, which
 * onCreateViewHolder inflates and onBindViewHolder fills, often by attaching a nested adapter over
 * the block's channels. Those nested adapters are kept by block index, so updateItem can later
 * refresh one channel without rebinding the whole row. Taps on headers, cards, banners and the
 * footer navigate through MainActivity, so every row's context must be that activity. The banner
 * pager adds a wrap-around copy at each end and advances itself from a background thread while its
 * row is attached.
 */
package home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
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

import app.analytics.AnalyticsTracker;
import app.api.BlockFetchTask;
import category.viewmodel.CategoryViewModel;
import app.channel.views.ChannelViews;
import app.channel.views.MembershipViewModel;
import app.channel.views.ShapeType;
import app.common.BlockMode;
import app.common.DateUtils;
import app.coupon2.ChannelUpdateResult;
import app.home.HomeFragment;
import shelf.ChannelAdapter;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Banner;
import com.galmebex.kotlin.data.Block;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.ContentType;
import com.galmebex.kotlin.data.Product;
import com.galmebex.kotlin.data.Property;
import com.galmebex.lib.inappbrowser.InAppBrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter positions are fixed: 0 is the banner pager, 1 is the category shelf, 2 through
 * blocks.size() + 1 hold one block each (block index = position − 2), and blocks.size() + 2 is the
 * footer. Every bind and click handler uses that − 2 offset to reach its Block.
 */
public class BlockAdapter2 extends RecyclerView.Adapter {
    /**
     * Static, so all instances share one owner, and each constructor call replaces it. The bind
     * code reads it whenever it creates an inner block adapter, so rows bound after a newer
     * adapter is built receive that newer owner.
     */
    private static MembershipViewModel owner;
    private final boolean showBanner = true;
    /**
     * mapBlockViewType never returns 0, 1 or 200, so the banner, shelf and footer kinds appear
     * only at their fixed positions. The value 106 is shared with block type 106, which maps to
     * itself.
     */
    private final int viewTypeBanner = 0, viewTypeShelf = 1, viewTypeSquareList = 2, viewTypeTabs = 106;
    private final int viewTypeFooter = 200;
    /**
     * categories only feed the shelf row at position 1; blocks are read by index position − 2 in
     * nearly every method.
     */
    private final List categories, blocks;
    /**
     * Banner objects in display order. The pager shows URLs taken from this list, and tap handling
     * reads it again by currentBannerIndex, so both rely on the same order.
     */
    private final List banners;
    /**
     * When null, the row of view type 106 is inflated hidden with zero size, and a non-null value
     * is handed to that row's ChannelListAdapter.
     */
    private final Property property;
    /**
     * Inner adapter of each bound block row, keyed by block index; updateItem looks them up by
     * block index. A rebind of a row replaces its entry.
     */
    private final Map<Integer, RecyclerView.Adapter> boundHolders = new HashMap<>();
    /**
     * The view inflated most recently, whichever row it belongs to. Binding, the banner holder and
     * the gesture listener only take a Context from it, so any row's view serves that purpose.
     */
    private View inflatedView;
    /**
     * Real (unpadded) index of the banner the pager currently shows, written by
     * BannerPagerAdapter.setPrimaryItem and read by the tap handler to choose the banner's action.
     */
    private int currentBannerIndex;

    /**
     * Keeps the given lists as references without copying them; item counts and bindings read them
     * live on every call.
     */
    public BlockAdapter2(MembershipViewModel owner, List banners, List categories, List blocks, Property property) {
        BlockAdapter2.owner = owner;
        this.banners = banners;
        this.categories = categories;
        this.blocks = blocks;
        this.property = property;
    }

    /**
     * Turns a block's type into a view type understood by onCreateViewHolder. Traced through:
     * block type 1 → 4 (circle block row), 2 → 5 (square block row), 4 → 3 (feature block row), 5
     * → 2 (square list row), 6 and 7 → the single-channel row, 106 → the history row. Any other
     * type, for example 3, falls back to 5 and is drawn as a square block.
     */
    private int mapBlockViewType(int blockType) {
        switch (blockType) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 5:
                return 2;
            case 4:
                return 3;
            case 6:
                return 6;
            case 7:
                return 7;
            case 106:
                return 106;
            default:
                return 5;
        }
    }

    /**
     * Collects each banner's image URL in order for the pager. Returns null rather than an empty
     * list when there are no banners; BannerViewHolder treats null as "no banners" and skips all
     * pager setup.
     */
    private List getBannerImageUrlsList() {
        List bannerImageUrlsList = new ArrayList<>();
        if (!banners.isEmpty()) {
            for (int i = 0; i < banners.size(); i++) {
                bannerImageUrlsList.add(((Banner) banners.get(i)).getImgBanner());
            }
            return bannerImageUrlsList;
        }
        return null;
    }

    /**
     * Picks the product whose price the single-channel row shows. The block at position − 2
     * decides what is wanted: view type 6 takes a product whose type equals ContentType.PRODUCT,
     * view type 7 one whose type equals ContentType.RENT. The loop overwrites on each match, so
     * the last match wins, and null is returned when the channel has no products or none match.
     */
    private Product findProduct(int position, Channel channelData) {
        Product defaultProduct = null;
        Product rentProduct = null;
        if (channelData.getProducts().size() > 0) {
            for (int i = 0; i < channelData.getProducts().size(); i++) {
                // The block type does not change inside the loop; it is mapped again for each
                // product only to choose which product kind to look for.
                int mappedType = mapBlockViewType(((Block) this.blocks.get(position - 2)).getType());
                if (mappedType == 6 && ((Product) channelData.getProducts().get(i)).getProductType() == ContentType.PRODUCT.getValue()) {
                    defaultProduct = (Product) channelData.getProducts().get(i);
                } else if (mapBlockViewType(((Block) this.blocks.get(position - 2)).getType()) == 7 && ((Product) channelData.getProducts().get(i)).getProductType() == ContentType.RENT.getValue()) {
                    rentProduct = (Product) channelData.getProducts().get(i);
                }
            }
        }
        // A given block maps to either 6 or 7, so at most one of the two candidates can be set;
        // the preference for defaultProduct only matters if both were.
        return defaultProduct != null ? defaultProduct : rentProduct;
    }

    /**
     * Returns the index of the numberOfSlash-th "/" (counting from 1) in link, or 0 when the link
     * has fewer slashes. For "a/b/product/42" the slashes sit at 1, 3 and 11, so asking for the
     * 2nd gives 3 and the 3rd gives 11. A numberOfSlash of 0 or less can never equal the count, so
     * the search runs to the end and returns 0.
     */
    public static int indexOfSlash(String link, int numberOfSlash) {
        Pattern p = Pattern.compile("/");
        Matcher m = p.matcher(link);
        int slashCount = 0;
        // The empty body is intended: the condition itself advances the matcher and stops it on
        // the wanted slash, leaving m.start() pointing at it.
        while (m.find() && ++slashCount != numberOfSlash) {
        }
        // When find fails after running out of input, hitEnd is true; that is the "too few
        // slashes" case mapped to 0. Callers therefore read 0 as "absent", which works because a
        // URL-like link never starts with a slash.
        if (m.hitEnd()) {
            return 0;
        }
        return m.start();
    }

    /**
     * Opens the full channel list of the block at the clicked row. position is the adapter layout
     * position, so block index is position − 2. The context must be a MainActivity, otherwise the
     * cast throws.
     */
    private void openBlock(Context context, int position, ShapeType shapeType) {
        // Passes the block's own type, the shape of the row that was tapped, its title and its
        // channel list; the banner path in BannerGestureListener passes −1 as the type instead.
        ChannelListFragment fragment = ChannelListFragment.newInstance("2C", ((Block) this.blocks.get(position - 2)).getType(), shapeType, ((Block) this.blocks.get(position - 2)).getTitle(), ((Block) this.blocks.get(position - 2)).getChannels());
        MainActivity mainActivity = (MainActivity) context;
        // The bottom bar is updated before the fragment is shown, in the same order the banner
        // path uses.
        mainActivity.updateBottomBar(false, true);
        mainActivity.showFragment(fragment);
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per block: with 4 blocks the count is 7, and the footer lands
        // at position 6.
        return this.blocks.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The banner kind is only a starting value; positions 0 and 1 are settled by the switch,
        // and every block position by the loop below.
        int itemType = this.viewTypeBanner;
        switch (position) {
            case 0:
                itemType = this.viewTypeBanner;
                break;
            case 1:
                itemType = this.viewTypeShelf;
                break;
            default:
                itemType = 5;
                break;
        }
        // The footer follows the last block, also when there are no blocks
        if (position == this.blocks.size() + 2) {
            return this.viewTypeFooter;
        }
        // Finds the block whose index equals position − 2; with blocks at positions 2..size+1,
        // each block position returns from inside this loop.
        for (int i = 0; i < this.blocks.size(); i++) {
            if (position == i + 2) {
                return mapBlockViewType(((Block) this.blocks.get(i)).getType());
            }
        }
        return itemType;
    }

    /**
     * Refreshes one channel inside an already bound block row. result.getPosition() is the block
     * index (adapter position − 2) used as the key in boundHolders, and result.getChannelId() is
     * used as an item position inside that row's inner adapter.
     */
    public void updateItem(ChannelUpdateResult result) {
        RecyclerView.Adapter blockAdapter = boundHolders.get(result.getPosition());
        // Does nothing when the block row has not been bound yet or when the inner position is
        // outside 0..itemCount − 1, so an update for a row that is off screen or shorter than
        // expected is dropped instead of throwing.
        if (blockAdapter != null && result.getChannelId() >= 0 && result.getChannelId() < blockAdapter.getItemCount()) {
            // Passing result as payload lets the inner adapter apply a partial bind rather than
            // rebinding the whole item.
            blockAdapter.notifyItemChanged(result.getChannelId(), result);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch below matches one holder kind from onCreateViewHolder; ChannelViewHolder and
        // MoreViewHolder take extra steps, and FooterViewHolder and BannerViewHolder are
        // configured only when created.
        if (holder instanceof ShelfViewHolder) {
            ShelfViewHolder shelfViewHolder = (ShelfViewHolder) holder;
            // The shelf at position 1 always gets the shelf color under theme 0, and the plain
            // background otherwise.
            if (position == 1) {
                shelfViewHolder.container.setBackgroundColor(ThemeUtils.getTheme() == 0 ? inflatedView.getContext().getResources().getColor(R.color.shelf_background, null) : inflatedView.getContext().getResources().getColor(R.color.background, null));
            } else if ((position - 1) % 2 == 0) {
                shelfViewHolder.container.setBackgroundColor(ThemeUtils.getTheme() == 0 ? inflatedView.getContext().getResources().getColor(R.color.sub_background, null) : inflatedView.getContext().getResources().getColor(R.color.background, null));
            } else {
                shelfViewHolder.container.setBackgroundColor(inflatedView.getContext().getResources().getColor(android.R.color.transparent, null));
            }
            // A new horizontal layout manager and adapter are created on every bind, so a recycled
            // shelf row always shows the current categories.
            LinearLayoutManager layoutManager = new LinearLayoutManager(inflatedView.getContext(), RecyclerView.HORIZONTAL, false);
            shelfViewHolder.recyclerView.setLayoutManager(layoutManager);
            shelfViewHolder.recyclerView.setHasFixedSize(true);
            shelfViewHolder.recyclerView.setClipToPadding(false);
            shelfViewHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The shelf lists the categories passed to the constructor; it is not registered in
            // boundHolders, so updateItem never reaches it.
            shelfViewHolder.recyclerView.setAdapter(new ChannelAdapter(categories, "2C"));
        } else if (holder instanceof CircleBlockViewHolder) {
            CircleBlockViewHolder circleBlockViewHolder = (CircleBlockViewHolder) holder;
            // The same odd/even alternation as the shelf branch, keyed on adapter position, so
            // neighboring block rows differ no matter what kind each one is.
            if ((position - 1) % 2 == 0) {
                circleBlockViewHolder.container.setBackgroundColor(ThemeUtils.getTheme() == 0 ? inflatedView.getContext().getResources().getColor(R.color.sub_background, null) : inflatedView.getContext().getResources().getColor(R.color.background, null));
            } else {
                circleBlockViewHolder.container.setBackgroundColor(inflatedView.getContext().getResources().getColor(android.R.color.transparent, null));
            }
            // The subtitle check below treats an empty string and the literal text "null" alike,
            // the same way in every block kind.
            circleBlockViewHolder.titleView.setText(((Block) this.blocks.get(position - 2)).getTitle());
            // A subtitle that is empty or the literal text "null" hides the view; otherwise it is
            // shown.
            if (TextUtils.isEmpty(((Block) this.blocks.get(position - 2)).getSubTitle()) || ((Block) this.blocks.get(position - 2)).getSubTitle().equals("null")) {
                circleBlockViewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                circleBlockViewHolder.subtitleView.setText(((Block) this.blocks.get(position - 2)).getSubTitle());
                circleBlockViewHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            // The default LinearLayoutManager orientation is vertical, so circle blocks list their
            // channels top to bottom inside the row.
            circleBlockViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(inflatedView.getContext()));
            // The inner adapter receives the block index (position − 2) together with the block's
            // type, title, amount and channels, so its items can refer back to this block.
            ChannelListAdapter2 circleAdapter = new ChannelListAdapter2(BlockAdapter2.owner, false, "2C", BlockMode.BLOCK, ShapeType.CIRCLE, ((Block) this.blocks.get(position - 2)).getType(), position - 2, ((Block) this.blocks.get(position - 2)).getTitle(), ((Block) this.blocks.get(position - 2)).getAmount(), ((Block) this.blocks.get(position - 2)).getChannels());
            circleBlockViewHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            circleBlockViewHolder.recyclerView.setAdapter(circleAdapter);
            // Registering the adapter under the block index is what lets updateItem find it;
            // binding the same block again replaces the older entry.
            boundHolders.put(position - 2, circleAdapter);
        } else if (holder instanceof SquareBlockViewHolder) {
            SquareBlockViewHolder squareBlockViewHolder = (SquareBlockViewHolder) holder;
            if ((position - 1) % 2 == 0) {
                squareBlockViewHolder.container.setBackgroundColor(ThemeUtils.getTheme() == 0 ? inflatedView.getContext().getResources().getColor(R.color.sub_background, null) : inflatedView.getContext().getResources().getColor(R.color.background, null));
            } else {
                squareBlockViewHolder.container.setBackgroundColor(inflatedView.getContext().getResources().getColor(android.R.color.transparent, null));
            }
            squareBlockViewHolder.titleView.setText(((Block) this.blocks.get(position - 2)).getTitle());
            // Same rule as the circle row: an empty subtitle or the text "null" hides the view,
            // anything else is shown.
            if (TextUtils.isEmpty(((Block) this.blocks.get(position - 2)).getSubTitle()) || ((Block) this.blocks.get(position - 2)).getSubTitle().equals("null")) {
                squareBlockViewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                squareBlockViewHolder.subtitleView.setText(((Block) this.blocks.get(position - 2)).getSubTitle());
                squareBlockViewHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            // Vertical like the circle row; only the shape passed to ChannelListAdapter2 differs.
            squareBlockViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(inflatedView.getContext()));
            // Identical arguments to the circle case apart from ShapeType.SQUARE.
            ChannelListAdapter2 squareAdapter = new ChannelListAdapter2(BlockAdapter2.owner, false, "2C", BlockMode.BLOCK, ShapeType.SQUARE, ((Block) this.blocks.get(position - 2)).getType(), position - 2, ((Block) this.blocks.get(position - 2)).getTitle(), ((Block) this.blocks.get(position - 2)).getAmount(), ((Block) this.blocks.get(position - 2)).getChannels());
            squareBlockViewHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            squareBlockViewHolder.recyclerView.setAdapter(squareAdapter);
            // Keyed by block index, as in every block kind, so each block has at most one entry.
            boundHolders.put(position - 2, squareAdapter);
        } else if (holder instanceof SquareListViewHolder) {
            SquareListViewHolder squareListViewHolder = (SquareListViewHolder) holder;
            if ((position - 1) % 2 == 0) {
                squareListViewHolder.container.setBackgroundColor(ThemeUtils.getTheme() == 0 ? inflatedView.getContext().getResources().getColor(R.color.sub_background, null) : inflatedView.getContext().getResources().getColor(R.color.background, null));
            } else {
                squareListViewHolder.container.setBackgroundColor(inflatedView.getContext().getResources().getColor(android.R.color.transparent, null));
            }
            squareListViewHolder.titleView.setText(((Block) this.blocks.get(position - 2)).getTitle());
            // Same subtitle rule as the other block rows.
            if (TextUtils.isEmpty(((Block) this.blocks.get(position - 2)).getSubTitle()) || ((Block) this.blocks.get(position - 2)).getSubTitle().equals("null")) {
                squareListViewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                squareListViewHolder.subtitleView.setText(((Block) this.blocks.get(position - 2)).getSubTitle());
                squareListViewHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            // The square list scrolls sideways, unlike the circle and square block rows.
            LinearLayoutManager squareListLayoutManager = new LinearLayoutManager(inflatedView.getContext());
            squareListLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) squareListViewHolder.recyclerView.getLayoutParams();
            // Layout-param margins and padding are raw pixels, so these 48 and 32 values look
            // smaller on denser screens. The params are cast to ConstraintLayout.LayoutParams,
            // which requires the recycler's parent in the layout to be a ConstraintLayout.
            params.topMargin = 48;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 48;
            squareListViewHolder.recyclerView.setLayoutParams(params);
            // Side padding of 32 px insets the first and last items from the screen edges.
            squareListViewHolder.recyclerView.setPadding(32, 0, 32, 0);
            // With clipping off, items scroll through the padded area instead of being cut at the
            // padding edge.
            squareListViewHolder.recyclerView.setClipToPadding(false);
            squareListViewHolder.recyclerView.setLayoutManager(squareListLayoutManager);
            // BlockAdapter receives the whole Block and its index rather than the separate fields
            // the circle and square rows pass.
            BlockAdapter blockAdapter = new BlockAdapter(BlockAdapter2.owner, (Block) this.blocks.get(position - 2), "2C", position - 2);
            squareListViewHolder.recyclerView.setAdapter(blockAdapter);
            // Registered like the other block kinds so updateItem can reach this row too.
            boundHolders.put(position - 2, blockAdapter);
        } else if (holder instanceof FeatureBlockViewHolder) {
            FeatureBlockViewHolder featureBlockViewHolder = (FeatureBlockViewHolder) holder;
            // Same alternation rule as the other block rows.
            if ((position - 1) % 2 == 0) {
                featureBlockViewHolder.container.setBackgroundColor(ThemeUtils.getTheme() == 0 ? inflatedView.getContext().getResources().getColor(R.color.sub_background, null) : inflatedView.getContext().getResources().getColor(R.color.background, null));
            } else {
                featureBlockViewHolder.container.setBackgroundColor(inflatedView.getContext().getResources().getColor(android.R.color.transparent, null));
            }
            featureBlockViewHolder.titleView.setText(((Block) this.blocks.get(position - 2)).getTitle());
            if (TextUtils.isEmpty(((Block) this.blocks.get(position - 2)).getSubTitle()) || ((Block) this.blocks.get(position - 2)).getSubTitle().equals("null")) {
                featureBlockViewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                featureBlockViewHolder.subtitleView.setText(((Block) this.blocks.get(position - 2)).getSubTitle());
                featureBlockViewHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            LinearLayoutManager featureLayoutManager = new LinearLayoutManager(inflatedView.getContext());
            featureLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            // Same pixel margins, pixel padding and ConstraintLayout parent requirement as the
            // square list row.
            ConstraintLayout.LayoutParams featureParams = (ConstraintLayout.LayoutParams) featureBlockViewHolder.recyclerView.getLayoutParams();
            featureParams.topMargin = 48;
            featureParams.leftMargin = 0;
            featureParams.rightMargin = 0;
            featureParams.bottomMargin = 48;
            featureBlockViewHolder.recyclerView.setLayoutParams(featureParams);
            featureBlockViewHolder.recyclerView.setPadding(32, 0, 32, 0);
            featureBlockViewHolder.recyclerView.setClipToPadding(false);
            featureBlockViewHolder.recyclerView.setLayoutManager(featureLayoutManager);
            // The feature row uses BlockListAdapter with the same arguments as the square list
            // row's BlockAdapter.
            BlockListAdapter featureBlockAdapter = new BlockListAdapter(BlockAdapter2.owner, (Block) this.blocks.get(position - 2), "2C", position - 2);
            featureBlockViewHolder.recyclerView.setAdapter(featureBlockAdapter);
            // Registered under the block index like every other block row.
            boundHolders.put(position - 2, featureBlockAdapter);
        } else if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
            // Holders are recycled, so a timer started for an earlier block could still be ticking
            // and writing into these views; it is stopped and cleared before anything else is
            // bound.
            if (channelViewHolder.countDownTimer != null) {
                channelViewHolder.countDownTimer.cancel();
                channelViewHolder.countDownTimer = null;
            }
            // Only the block's first channel is shown. With an empty channel list the rest of the
            // bind is skipped.
            Channel channel = ((Block) this.blocks.get(position - 2)).getChannels().isEmpty() ? null : (Channel) ((Block) this.blocks.get(position - 2)).getChannels().get(0);
            if (channel != null) {
                // Product lookup uses the adapter position; findProduct subtracts 2 itself.
                Product product = findProduct(position, channel);
                // Milliseconds left until the block's offer expiry, computed by DateUtils; zero or
                // negative means the offer has already ended.
                long millisUntilFinished = DateUtils.getMillisFromNow(((Block) this.blocks.get(position - 2)).getOfferExpDate());
                // The countdown is only shown within the last 72 hours of the offer
                if (millisUntilFinished > TimeUnit.HOURS.toMillis(72) || millisUntilFinished <= 0) {
                    channelViewHolder.container.setVisibility(View.GONE);
                } else {
                    // For example, with 10 hours left the countdown container is shown and a new
                    // timer starts from that amount, ticking once per second; with 80 hours left,
                    // or after expiry, the branch above hides it.
                    channelViewHolder.container.setVisibility(View.VISIBLE);
                    // The new timer is stored on the holder so the next bind of this holder can
                    // cancel it.
                    channelViewHolder.countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining time into whole hours, minutes and seconds. For
                            // 3,723,000 ms: hours = 1, minutes = 62 − 60 = 2, seconds = 3723 −
                            // 3600 − 120 = 3.
                            long hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                            long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - (60 * hour);
                            long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - ((60 * hour) * 60) - (60 * min);
                            // The three text views are refreshed on each tick in hour, minute,
                            // second order.
                            channelViewHolder.hoursView.setText(Objects.toString(hour, "00"));
                            channelViewHolder.minutesView.setText(Objects.toString(min, "00"));
                            channelViewHolder.secondsView.setText(Objects.toString(sec, "00"));
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown reaches zero the whole countdown container is
                            // hidden, matching the bind-time rule for expired offers.
                            channelViewHolder.container.setVisibility(View.GONE);
                        }
                    }.start();
                }
                // DateUtils.getUpdateBadge compares the channel's publish time with its latest
                // time: 1 shows the "new" badge, 2 the "update" badge, and any other value hides
                // it. Theme 0 picks the plain drawable, other themes the _light variant.
                if (DateUtils.getUpdateBadge(channel.getPublishedTime(), channel.getLatestAt()) == 1) {
                    channelViewHolder.statusBadge.setVisibility(View.VISIBLE);
                    channelViewHolder.statusBadge.setText(R.string.badge_new);
                    channelViewHolder.statusBadge.setBackgroundResource(ThemeUtils.getTheme() == 0 ? R.drawable.badge_new : R.drawable.badge_new_light);
                } else if (DateUtils.getUpdateBadge(channel.getPublishedTime(), channel.getLatestAt()) == 2) {
                    channelViewHolder.statusBadge.setVisibility(View.VISIBLE);
                    channelViewHolder.statusBadge.setText(R.string.badge_update);
                    channelViewHolder.statusBadge.setBackgroundResource(ThemeUtils.getTheme() == 0 ? R.drawable.badge_update : R.drawable.badge_update_light);
                } else {
                    // The badge is hidden explicitly so a recycled holder does not keep the
                    // previous channel's badge.
                    channelViewHolder.statusBadge.setVisibility(View.GONE);
                }
                // The row's name and subtitle come from the block, while the price label,
                // secondary badge and cover image come from its first channel.
                channelViewHolder.nameView.setText(((Block) this.blocks.get(position - 2)).getTitle());
                channelViewHolder.subtitleView.setText(((Block) this.blocks.get(position - 2)).getSubTitle());
                String channelTitle = channel.getTitle();
                channelViewHolder.priceLabel.setText(channel.getSubTitle());
                // Price texts depend on the product chosen by findProduct; with no matching
                // product they are cleared.
                if (product != null) {
                    // Equal points and view points mean no discount: only the price is shown and
                    // the discount and old-price views are hidden.
                    if (product.getPoints() == product.getViewPoints()) {
                        channelViewHolder.priceView.setText(inflatedView.getContext().getString(R.string.channel_free_points, product.getPoints()));
                        channelViewHolder.discountView.setVisibility(View.GONE);
                        channelViewHolder.oldPriceView.setVisibility(View.GONE);
                    } else {
                        // Different values show both: with 80 points and 100 view points, the
                        // price text is built from 80, the old-price text from 100, and the
                        // discount view becomes visible.
                        channelViewHolder.priceView.setText(inflatedView.getContext().getString(R.string.channel_free_points, product.getPoints()));
                        channelViewHolder.discountView.setVisibility(View.VISIBLE);
                        channelViewHolder.oldPriceView.setText(inflatedView.getContext().getString(R.string.channel_old_price_points, product.getViewPoints()));
                        channelViewHolder.oldPriceView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The price texts are emptied rather than hidden; the discount view is hidden
                    // as in the equal-price case.
                    channelViewHolder.priceView.setText("");
                    channelViewHolder.oldPriceView.setText("");
                    channelViewHolder.discountView.setVisibility(View.GONE);
                }
                // The secondary badge text is built by ChannelViews from the channel title and its
                // grouping.
                channelViewHolder.secondaryBadge.setText(ChannelViews.buildChannelTitle(inflatedView.getContext(), channelTitle, channel.getGrouping()));
                // Picasso loads the channel cover asynchronously into the row's image view.
                Picasso.get().load(channel.getImgCover()).into(channelViewHolder.imageView);
            }
        } else if (holder instanceof MoreViewHolder) {
            // An anonymous LinearLayoutManager changes only the default layout params given to
            // child views that lack their own.
            LinearLayoutManager moreLayoutManager = new LinearLayoutManager(inflatedView.getContext()) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((MainActivity) inflatedView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Children default to wrapping their width and taking 45% of the display
                    // height; on a 2000 px tall display that is (int)(2000 × 0.45) = 900 px. The
                    // row's context must be a MainActivity for the window-manager lookup.
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, (int) (((double) displayMetrics.heightPixels) * 0.45d));
                }
            };
            moreLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            ((MoreViewHolder) holder).recyclerView.setLayoutManager(moreLayoutManager);
            ((MoreViewHolder) holder).recyclerView.setItemAnimator(new DefaultItemAnimator());
            ((MoreViewHolder) holder).recyclerView.setAdapter(new ChannelListAdapter(this.property));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every kind assigns inflatedView before building its holder, so inflatedView always holds
        // the view created last.
        switch (viewType) {
            case 0:
                // inflatedView is reassigned to every newly inflated row, and binding takes its
                // context from it. The banner holder's constructor reads it too, so it is assigned
                // before the holder is built.
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_banner, parent, false);
                // The holder is built before the visibility check, so pager setup happens even
                // though the row may be hidden right after.
                BannerViewHolder holder = new BannerViewHolder(this.inflatedView);
                // With no banners the row is hidden and given width 0 and height 1, so it takes up
                // no visible space but still occupies position 0, keeping every later position
                // unchanged.
                if (this.banners == null || this.banners.isEmpty()) {
                    this.inflatedView.setVisibility(View.GONE);
                    this.inflatedView.setLayoutParams(new RecyclerView.LayoutParams(0, 1));
                } else {
                    this.inflatedView.setVisibility(View.VISIBLE);
                }
                return holder;
            case 1:
                // The shelf kind only appears at position 1.
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_shelf, parent, false);
                return new ShelfViewHolder(this.inflatedView);
            case 2:
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_related_channels, parent, false);
                return new SquareListViewHolder(this.inflatedView);
            case 3:
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_feature_block, parent, false);
                return new FeatureBlockViewHolder(this.inflatedView);
            case 4:
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_circle_block, parent, false);
                return new CircleBlockViewHolder(this.inflatedView);
            case 5:
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_square_block, parent, false);
                return new SquareBlockViewHolder(this.inflatedView);
            // View types 6 and 7 share one layout and holder; they differ only in which product
            // kind findProduct looks for.
            case 6:
            case 7:
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_channel, parent, false);
                return new ChannelViewHolder(this.inflatedView);
            // Kind 106 inflates the history layout into a MoreViewHolder.
            case 106:
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_history, parent, false);
                MoreViewHolder moreHolder = new MoreViewHolder(this.inflatedView);
                // Without a property the row is hidden with zero size but keeps its position, so
                // block indices stay aligned.
                if (this.property != null) {
                    this.inflatedView.setVisibility(View.VISIBLE);
                } else {
                    this.inflatedView.setVisibility(View.GONE);
                    this.inflatedView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                return moreHolder;
            case 200:
                this.inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false);
                return new FooterViewHolder(this.inflatedView);
            // mapBlockViewType only returns values handled above, so this branch is not reached
            // through getItemViewType.
            default:
                return null;
        }
    }

    /**
     * Static because it needs nothing from the outer adapter; the bind code configures its list.
     */
    static class ShelfViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final RecyclerView recyclerView;

        public ShelfViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
            this.recyclerView = view.findViewById(R.id.recycler_view);
        }
    }

    /**
     * Declared as an inner class so the header click can call the outer adapter's openBlock.
     */
    class CircleBlockViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final RelativeLayout headerButton;
        private final TextView subtitleView;
        private final TextView titleView;
        private final RecyclerView recyclerView;

        public CircleBlockViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
            this.headerButton = view.findViewById(R.id.header_button);
            this.titleView = view.findViewById(R.id.title_view);
            this.subtitleView = view.findViewById(R.id.subtitle_view);
            this.recyclerView = view.findViewById(R.id.recycler_view);
            // The layout position is read when the header is clicked, not when the holder is
            // created, so a recycled holder opens the block it currently shows.
            this.headerButton.setOnClickListener(v -> BlockAdapter2.this.openBlock(view.getContext(), this.getLayoutPosition(), ShapeType.CIRCLE));
        }
    }

    class SquareListViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final RelativeLayout headerButton;
        private final RecyclerView recyclerView;
        private final TextView subtitleView;
        private final TextView titleView;

        public SquareListViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
            this.headerButton = view.findViewById(R.id.header_button);
            this.titleView = view.findViewById(R.id.title_view);
            this.recyclerView = view.findViewById(R.id.recycler_view);
            this.subtitleView = view.findViewById(R.id.subtitle_view);
            // The square list row opens its block with the square shape.
            this.headerButton.setOnClickListener(v -> BlockAdapter2.this.openBlock(view.getContext(), this.getLayoutPosition(), ShapeType.SQUARE));
        }
    }

    class SquareBlockViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final RelativeLayout headerButton;
        private final RecyclerView recyclerView;
        private final TextView subtitleView;
        private final TextView titleView;

        public SquareBlockViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
            this.headerButton = view.findViewById(R.id.header_button);
            this.titleView = view.findViewById(R.id.title_view);
            this.subtitleView = view.findViewById(R.id.subtitle_view);
            this.recyclerView = view.findViewById(R.id.recycler_view);
            // Same as the square list row: the block opens as a square list.
            this.headerButton.setOnClickListener(v -> BlockAdapter2.this.openBlock(view.getContext(), this.getLayoutPosition(), ShapeType.SQUARE));
        }
    }

    class FeatureBlockViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final RelativeLayout headerButton;
        private final RecyclerView recyclerView;
        private final TextView subtitleView;
        private final TextView titleView;

        public FeatureBlockViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
            this.recyclerView = view.findViewById(R.id.recycler_view);
            this.headerButton = view.findViewById(R.id.header_button);
            this.titleView = view.findViewById(R.id.title_view);
            this.subtitleView = view.findViewById(R.id.subtitle_view);
            // Feature rows also open with the square shape.
            this.headerButton.setOnClickListener(v -> BlockAdapter2.this.openBlock(view.getContext(), this.getLayoutPosition(), ShapeType.SQUARE));
        }
    }

    /**
     * Shows a single channel from a block of type 6 or 7, with an optional offer countdown, badge
     * and price.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView card;
        private final TextView discountView;
        private final TextView hoursView;
        private final ImageView imageView;
        private final TextView minutesView;
        private final TextView nameView;
        private final TextView secondaryBadge;
        private final TextView secondsView;
        private final ConstraintLayout container;
        private final TextView statusBadge;
        private final TextView oldPriceView;
        private final TextView priceView;
        private final TextView priceLabel;
        private final TextView subtitleView;
        /**
         * Holds the countdown running for the currently bound block, or null; the bind code
         * cancels it before each reuse.
         */
        private CountDownTimer countDownTimer;

        public ChannelViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.name_view);
            this.subtitleView = view.findViewById(R.id.subtitle_view);
            this.container = view.findViewById(R.id.container);
            this.hoursView = view.findViewById(R.id.hours_view);
            this.minutesView = view.findViewById(R.id.minutes_view);
            this.secondsView = view.findViewById(R.id.seconds_view);
            this.card = view.findViewById(R.id.card);
            this.imageView = view.findViewById(R.id.image_view);
            this.statusBadge = view.findViewById(R.id.status_badge);
            this.secondaryBadge = view.findViewById(R.id.secondary_badge);
            this.priceLabel = view.findViewById(R.id.price_label);
            this.priceView = view.findViewById(R.id.price_view);
            this.discountView = view.findViewById(R.id.discount_view);
            this.oldPriceView = view.findViewById(R.id.old_price_view);
            // The card click reads the current layout position when it fires, as the header
            // buttons do.
            this.card.setOnClickListener(v -> onCardClick(v));
        }

        private void onCardClick(View view) {
            // Blocks without channels ignore the tap, the same case in which binding skipped the
            // channel data.
            if (((Block) blocks.get(getLayoutPosition() - 2)).getChannels().isEmpty()) {
                return;
            }
            ((MainActivity) view.getContext()).openChannel("2C", String.valueOf(((Channel) ((Block) blocks.get(getLayoutPosition() - 2)).getChannels().get(0)).getId()), 1001);
        }
    }

    /**
     * Runs the banner pager: sets its size, tabs, wrap-around paging, touch handling and an
     * auto-scroll thread tied to the row's attach state.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows the outer banners field: within this holder banners is the list of image URLs,
         * or null when there are no banners. Field initializers run after super(view), before the
         * constructor body continues.
         */
        final List banners = BlockAdapter2.this.getBannerImageUrlsList();
        private final ViewPager pager;
        private final TabLayout tabs;
        /**
         * Page to jump to once scrolling goes idle; −1 means no jump is pending.
         */
        int pendingPage = -1;
        /**
         * Set only when banners is non-null; showNextPage and the page listener use it, and they
         * are only wired up in that case.
         */
        BannerPagerAdapter pagerAdapter;
        private boolean autoScrolling = false;
        /**
         * The running auto-scroll worker, or null; startAutoScroll checks it so at most one worker
         * is started until stopAutoScroll clears it.
         */
        private Thread autoScrollThread;

        /**
         * Reads inflatedView for the window metrics, so onCreateViewHolder must assign inflatedView
         * to this row's view before constructing the holder.
         */
        public BannerViewHolder(View view) {
            super(view);
            // Views are looked up on the given row view, while window metrics below come from
            // inflatedView, which equals that same view here.
            pager = view.findViewById(R.id.pager);
            tabs = view.findViewById(R.id.tabs);
            RelativeLayout pagerLayout = view.findViewById(R.id.rlPager);
            // Null banners (none at all) leave the pager without an adapter and skip every setup
            // step.
            if (banners != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((MainActivity) inflatedView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The pager height is the display width divided by 2.5, and the tab strip a tenth
                // of that: a 1080 px wide display gives 432 px and 43 px.
                double displayWidth = displayMetrics.widthPixels;
                pagerLayout.getLayoutParams().height = (int) (displayWidth / 2.5);
                tabs.getLayoutParams().height = pagerLayout.getLayoutParams().height / 10;
                pagerAdapter = new BannerPagerAdapter(view.getContext(), banners);
                pager.setAdapter(pagerAdapter);
                // Page 0 is the wrap-around copy of the last banner, so starting at 1 shows the
                // first real banner without animation.
                pager.setCurrentItem(1, false);
                setupTabs();
                // May start the worker before the view is attached; the attach listener below
                // calls startAutoScroll again, which does nothing while a worker exists.
                startAutoScroll();
                setupPageListener();
                setupTouchListener();
                // Auto-scroll runs only while the row is attached: detaching stops the worker,
                // attaching starts a new one.
                itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        startAutoScroll();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        stopAutoScroll();
                    }
                });
            }
        }

        /**
         * Advances the pager by one page with animation. From the last padded page it moves to
         * page 0. Reaching either wrap-around page triggers the jump set up in setupPageListener.
         */
        private void showNextPage() {
            int pageCount = pagerAdapter.getCount();
            int currentPage = pager.getCurrentItem();
            // With 3 banners there are 5 pages (0..4); from page 4 the pager goes to 0, otherwise
            // to the next page.
            if (currentPage == pageCount - 1) {
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }

        /**
         * Runs on its own thread: every 5 seconds it posts showNextPage to the UI thread, since
         * the pager may only be changed there. An interrupt is logged and ends the loop, as does
         * autoScrolling turning false.
         */
        private void autoScrollLoop() {
            autoScrolling = true;
            while (autoScrolling && !Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                ((MainActivity) itemView.getContext()).runOnUiThread(() -> showNextPage());
            }
        }

        /**
         * Needs more than one banner, since a single banner has nothing to rotate to, and no
         * worker already running. Only called when banners is non-null.
         */
        private void startAutoScroll() {
            if (banners.size() > 1 && autoScrollThread == null) {
                autoScrollThread = new Thread(() -> autoScrollLoop());
                autoScrollThread.start();
            }
        }

        /**
         * Clearing the flag ends the loop on its next check, and the interrupt wakes a sleeping
         * worker so it exits right away.
         */
        private void stopAutoScroll() {
            autoScrolling = false;
            if (autoScrollThread != null) {
                autoScrollThread.interrupt();
                // Setting the field to null lets a later startAutoScroll create a new worker.
                autoScrollThread = null;
            }
        }

        /**
         * Single taps are detected here and handled by BannerGestureListener.
         */
        private void setupTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(inflatedView.getContext(), new BannerGestureListener());
            pager.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the pager still handles swipes
                // itself.
                return false;
            });
        }

        /**
         * Shows one dot per real banner; with no banners the tab strip is hidden.
         */
        private void setupTabs() {
            if (!banners.isEmpty()) {
                // setupWithViewPager creates one tab per pager page, which includes the two
                // wrap-around pages.
                tabs.setupWithViewPager(pager, true);
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    // Each tab view is reached as a child of the TabLayout's first child, and its
                    // side margins are set from getTabMargin.
                    View tab = (((ViewGroup) tabs.getChildAt(0)).getChildAt(i));
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                    layoutParams.setMarginStart(getTabMargin());
                    layoutParams.setMarginEnd(getTabMargin());
                    tab.setLayoutParams(layoutParams);
                }
                // Hide the tab of the leading wrap-around page and drop the trailing one
                ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                tabs.removeTab(tabs.getTabAt(banners.size()));
            } else {
                tabs.setVisibility(View.GONE);
            }
        }

        /**
         * Turns arrival on a wrap-around page into a jump to the real page it copies.
         */
        private void setupPageListener() {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
                }

                @Override
                public void onPageSelected(int pos) {
                    // With 3 banners, selecting page 0 (copy of the last banner) queues page 3,
                    // and selecting page 4 (copy of the first) queues page 1.
                    if (pos == 0) {
                        pendingPage = pagerAdapter.getRealCount();
                    } else if (pos == (pagerAdapter.getRealCount() + 1)) {
                        pendingPage = 1;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The jump waits for the idle state, so the swipe animation ends first. It is
                    // made without smooth scrolling so the switch to the matching real page is not
                    // seen. Resetting to -1 makes it happen once.
                    if (state == ViewPager.SCROLL_STATE_IDLE && pendingPage >= 0) {
                        pager.setCurrentItem(pendingPage, false);
                        pendingPage = -1;
                    }
                }
            });
        }

        /**
         * Tab margin in pixels from the system display width: 2160 px or more gives 3, from 1440
         * gives 2, narrower gives 1; a 1080 px screen gets 1.
         */
        public int getTabMargin() {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            if (width >= 2160) {
                return 3;
            }
            return width >= 1440 ? 2 : 1;
        }
    }

    /**
     * Holds the history row's horizontal list and its "more" button.
     */
    static class MoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView moreButton;
        private final RecyclerView recyclerView;

        public MoreViewHolder(View view) {
            super(view);
            this.moreButton = view.findViewById(R.id.more_button);
            this.recyclerView = view.findViewById(R.id.recycler_view);
            // The button opens the history page through MainActivity, so its context must be that
            // activity.
            this.moreButton.setOnClickListener(v -> ((MainActivity) v.getContext()).openHistoryPage());
        }
    }

    /**
     * The footer only sets a click listener; binding leaves it unchanged.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
            view.findViewById(R.id.back_to_top_view).setOnClickListener(v -> {
                // Each tap builds a new CategoryViewModel from the application's task repository,
                // selects category 0 and shows a new HomeFragment with it.
                CategoryViewModel categoryViewModel = new CategoryViewModel(JinFMApplication.getInstance().getTaskRepository());
                categoryViewModel.changeCategory(0);
                ((MainActivity) view.getContext()).showFragment(new HomeFragment("2C", categoryViewModel));
            });
        }
    }

    /**
     * Turns a confirmed single tap on the pager into the action of the banner indexed by
     * currentBannerIndex in the outer banners list.
     */
    class BannerGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Called by BlockFetchTask's callback with the fetched block.
         */
        private void openBlockFromBanner(Block block) {
            // Passes −1 as the type and picks the circle shape for block type 1, the same type
            // mapBlockViewType draws as a circle row; every other type opens as square.
            ChannelListFragment channelListFragment = ChannelListFragment.newInstance("2C", -1, block.getType() == 1 ? ShapeType.CIRCLE : ShapeType.SQUARE, block.getTitle(), block.getChannels());
            ((MainActivity) inflatedView.getContext()).updateBottomBar(false, true);
            ((MainActivity) inflatedView.getContext()).showFragment(channelListFragment);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // Action types other than "action", "page" and "url" do nothing, though the tap is
            // still reported as handled.
            switch (((Banner) banners.get(currentBannerIndex)).getActionType()) {
                case "action":
                    String actionContentType;
                    // The link is parsed by slash position: the text between the 2nd and 3rd slash
                    // is the content type, and what follows names the target.
                    String actionLink = ((Banner) banners.get(currentBannerIndex)).getAction();
                    // For "a/b/product/42": firstSlash = 3 + 1 = 4 and secondSlash = 11, so the
                    // content type is "product".
                    int firstSlash = BlockAdapter2.indexOfSlash(actionLink, 2) + 1;
                    int secondSlash = BlockAdapter2.indexOfSlash(actionLink, 3);
                    // If the link has fewer than three slashes, secondSlash is 0 and the content
                    // type stays empty, so neither branch below runs.
                    if (firstSlash <= 0 || secondSlash <= 0) {
                        actionContentType = "";
                    } else {
                        actionContentType = actionLink.substring(firstSlash, secondSlash);
                    }
                    if (actionContentType.equals("product")) {
                        // Everything after the 3rd slash is the channel id: "42" in the example.
                        String channelId = actionLink.substring(BlockAdapter2.indexOfSlash(actionLink, 3) + 1);
                        // Opening only happens when the context is a MainActivity; otherwise the
                        // tap is ignored.
                        if (inflatedView.getContext() instanceof MainActivity) {
                            ((MainActivity) inflatedView.getContext()).openChannel("2C", channelId, 1001);
                        }
                    } else if (actionContentType.equals("block")) {
                        // A request template whose {channel_id} placeholder is filled with the id
                        // taken from the link.
                        String blockUrl = "https://prod.audio.example/ear/public/api/mobile/v2/blocks/{channel_id}/channels";
                        int firstSlashBlocks = BlockAdapter2.indexOfSlash(actionLink, 4);
                        int secondSlashBlocks = BlockAdapter2.indexOfSlash(actionLink, 5);
                        // The id is the text after the 4th slash, up to the 5th slash if there is
                        // one. For "a/b/block/c/7" the 4th slash is at 11 and there is no 5th, so
                        // the id is "7".
                        blockUrl = blockUrl.replace("{channel_id}", secondSlashBlocks != 0 ? actionLink.substring(firstSlashBlocks + 1, secondSlashBlocks) : actionLink.substring(firstSlashBlocks + 1));
                        // The block is fetched in the background; the callback then opens its
                        // channel list.
                        BlockFetchTask task = new BlockFetchTask(blockUrl);
                        task.setCallback(block -> openBlockFromBanner(block));
                        // Running on THREAD_POOL_EXECUTOR lets the fetch run alongside other
                        // AsyncTasks instead of queueing behind them on the default serial
                        // executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
                case "page":
                    // AnalyticsTracker resolves the action into the page URL to open; an empty
                    // result falls back to the banner's raw action.
                    AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
                    String url = analytics.resolveUrl(true, ((Banner) banners.get(currentBannerIndex)).getAction(), "2C");
                    if (url.isEmpty()) {
                        url = ((Banner) banners.get(currentBannerIndex)).getAction();
                    }
                    // Opens the page in the in-app browser with its default color and request code
                    // 101.
                    InAppBrowserActivity.start(inflatedView.getContext(), url,
                            InAppBrowserActivity.DEFAULT_COLOR, 101);
                    break;
                case "url":
                    // The "url" type hands the raw action to the system as an ACTION_VIEW intent,
                    // so any app that handles the link may open it.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(((Banner) banners.get(currentBannerIndex)).getAction()));
                    inflatedView.getContext().startActivity(intent);
                    break;
            }
            // Every tap is reported as handled whatever the action type.
            return true;
        }
    }

    // Adds one extra page before and after the banners so that paging wraps around
    class BannerPagerAdapter extends PagerAdapter {
        /**
         * Context used to create each page's ImageView.
         */
        private final Context context;
        /**
         * The banner image URLs; getCount adds two wrap-around pages to them.
         */
        private final List images;

        public BannerPagerAdapter(Context context, List images) {
            this.context = context;
            this.images = images;
        }

        /**
         * Number of real banners, without the two wrap-around pages.
         */
        public int getRealCount() {
            return this.images == null ? 0 : this.images.size();
        }

        /**
         * Maps a padded page to its banner index. With 3 images: page 0 → 2 (last), page 4 → 0
         * (first), page 2 → 1.
         */
        private int toRealPosition(int position) {
            if (position == 0) {
                return getRealCount() - 1;
            } else if (position == getRealCount() + 1) {
                return 0;
            } else {
                return position - 1;
            }
        }

        /**
         * Real count plus the two wrap-around pages, or 0 when there are no images, so an empty
         * list shows no pages at all.
         */
        @Override
        public int getCount() {
            if (this.images == null) {
                return 0;
            }
            return this.images.isEmpty() ? 0 : this.images.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int passedPosition) {
            // The wrap-around pages load the same image as the real page they copy.
            final int position = toRealPosition(passedPosition);
            final ImageView imageView = new ImageView(this.context);
            // FIT_CENTER keeps the whole banner visible inside the page.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (this.images != null) {
                // The first attempt reads only Picasso's cache (OFFLINE policy), decoded as
                // RGB_565 and resized to 920 × 368, the same 2.5 : 1 ratio as the pager height.
                Picasso.get().load((String) this.images.get(position)).config(Bitmap.Config.RGB_565).resize(920, 368).networkPolicy(NetworkPolicy.OFFLINE).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // On a cache miss or error the image is loaded from the network, with the
                        // head_banner drawable shown while loading and on failure.
                        Picasso.get().load(Uri.parse((String) images.get(position))).placeholder(R.drawable.head_banner).error(R.drawable.head_banner).into(imageView);
                    }
                });
            } else {
                // Without images the page shows the head_banner drawable.
                Picasso.get().load(R.drawable.head_banner).into(imageView);
            }
            // The view must be added to the container before it is returned, as PagerAdapter
            // requires.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentBannerIndex = toRealPosition(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
