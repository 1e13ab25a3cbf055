/*
 * Shows a set of categories as tabs over a ViewPager with one ChannelFragment page per category,
 * in a mode chosen by whether the home type string contains "2P" or "2B". In "2P" mode the
 * categories come from the arguments, can be re-sorted by date through a bottom-sheet dialog that
 * re-runs applyFilter and then setupViewPager, and a bottom action card shows whether areaId is
 * subscribed and opens SubscriptionFragment. Otherwise the categories come from the serialized
 * Client. The shared position field tracks the selected tab, sets the pager's first page and picks
 * the category named in the analytics screen paths.
 */
package app.channel2;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.RunOnceObserver;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;

import app.category.SubscriptionFragment;
import app.common.CacheManagerKt;
import app.common.DateUtils;
import app.common.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CategoryFragment extends Fragment implements View.OnClickListener {

    private Client client;
    /**
     * Raw list of Category items; it is read by index everywhere, and in "2P" mode it is replaced
     * by the sorted result of applyFilter.
     */
    private List categories;
    /**
     * Index of the selected tab: read from the arguments, kept current by the tab and page
     * listeners, and used as an index into categories for analytics names.
     */
    private int position;
    private String homeType;
    private BorrowRecords borrowRecords;

    private String areaTitle;
    /**
     * Stays -1 unless read in "2P" mode; passed to the subscription check and to
     * SubscriptionFragment.
     */
    private int areaId = -1;
    /**
     * Defaults to true and is only overwritten from the arguments in "2P" mode; decides whether an
     * unsubscribed area shows the action card.
     */
    private boolean hasSubsPriceItem = true;

    private RelativeLayout filterLayout;
    private TextView filterText;
    // 1 or 0, passed on to DateUtils.sortCategoryChannels
    private int sortOrder = 1;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private View rootView;
    private MaterialCardView actionCard;
    private LinearLayout bottomBar;
    private TextView statusText;
    private ImageView imageView;

    /**
     * The bundle keys must match the ones onViewCreated reads for the non-"2P" branch; no area
     * title or id is stored, so areaId keeps its -1 default.
     */
    public static CategoryFragment newBorrowFragment(int position, String homeType, Client client, BorrowRecords borrowRecords) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Position", position);
        bundle.putString("HomeType", homeType);
        bundle.putSerializable("Client", client);
        bundle.putSerializable("BorrowRecordList", borrowRecords);

        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    /**
     * The cast to Serializable throws ClassCastException if the given list type does not implement
     * Serializable.
     */
    public static CategoryFragment newChannelFragment(String areaTitle, int position,
                                                      List categoryList, String homeType,
                                                      int areaId, boolean hasSubsPriceItem) {
        CategoryFragment categoryFragment = new CategoryFragment();

        Bundle bundle = new Bundle();
        bundle.putString("AreaTitle", areaTitle);
        bundle.putInt("Position", position);
        bundle.putSerializable("CategoryList", (Serializable) categoryList);
        bundle.putString("HomeType", homeType);
        bundle.putInt("AreaId", areaId);
        bundle.putBoolean("HasSubsPriceItem", hasSubsPriceItem);

        categoryFragment.setArguments(bundle);

        return categoryFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category2, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.category_container));
        if (getArguments() != null) {
            position = getArguments().getInt("Position");
            homeType = getArguments().getString("HomeType");
            if (homeType != null && homeType.contains("2P")) {
                areaTitle = getArguments().getString("AreaTitle");
                areaId = getArguments().getInt("AreaId");
                hasSubsPriceItem = getArguments().getBoolean("HasSubsPriceItem");
                // A list that is already filled is kept, so a view rebuilt on the same fragment
                // instance keeps the user's chosen order instead of reloading and re-sorting the
                // arguments.
                if (categories == null || categories.isEmpty()) {
                    categories = (ArrayList) getArguments().getSerializable("CategoryList");
                    // On first load sortOrder is 1, so the list starts in the order that matches
                    // the descending-date label.
                    applyFilter(sortOrder);
                }
            } else {
                client = (Client) getArguments().getSerializable("Client");
                borrowRecords = (BorrowRecords) getArguments().getSerializable("BorrowRecordList");

                // In this mode the list is taken as it comes from the client and is never sorted.
                categories = client.getCategories();
            }
        }

        // initView binds the filter views and the tab and pager views, which updateFilterView and
        // setupViewPager then use.
        initView();
        updateFilterView();

        setupViewPager();
    }

    /**
     * The label follows sortOrder: 1 picks the descending-date text and anything else the
     * ascending text.
     */
    private void updateFilterView() {
        if (homeType.contains("2P")) {
            filterLayout.setVisibility(View.VISIBLE);
            filterText.setText(sortOrder == 1 ? getString(R.string.filter_date_desc) : getString(R.string.filter_date_asc));
        } else {
            filterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early without a view because every branch reads getView().getContext().
     */
    private void updateStatusView() {
        if (getView() == null) {
            return;
        }

        // Unsubscribed areas show a clickable red call-to-action card, but only when
        // hasSubsPriceItem is true; subscribed areas show a non-clickable gray status with a
        // gradient-tinted icon.
        if (!CacheManagerKt.isSubscribed(areaId)) {
            if (hasSubsPriceItem) {
                actionCard.setVisibility(View.VISIBLE);
                actionCard.setClickable(true);
                statusText.setText(getView().getContext().getString(R.string.subs_tip));
                statusText.setTextSize(14);
                // Theme 1 fills the bar with solid red and tints the icon white; any other theme
                // tints icon and text red and uses the bg_red_bar drawable.
                if (ThemeUtils.getTheme() == 1) {
                    ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.colorWhiteMain)));
                    statusText.setTextColor(getView().getContext().getColor(R.color.colorWhiteMain));
                    bottomBar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.colorRed));
                } else {
                    ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ContextCompat.getColor(JinFMApplication.getInstance(), R.color.colorRedTint)));
                    statusText.setTextColor(getView().getContext().getColor(R.color.colorRed));
                    // The empty state array matches every view state, so bg_red_bar is shown
                    // whatever state the bar is in.
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{}, ResourcesCompat.getDrawable(getResources(), R.drawable.bg_red_bar, null));
                    bottomBar.setBackground(drawable);
                }
            } else {
                actionCard.setVisibility(View.GONE);
            }
        } else {
            statusText.setText(getView().getContext().getString(R.string.subscribe_already));
            statusText.setTextSize(12);
            actionCard.setClickable(false);
            actionCard.setVisibility(View.VISIBLE);
            if (ThemeUtils.getTheme() == 1) {
                // The cast requires the icon's current drawable to be a BitmapDrawable; after the
                // first subscribed pass the icon holds the gradient bitmap, so a later pass
                // recolours that bitmap.
                Bitmap bitmap = createGradientBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap(), ContextCompat.getColor(getView().getContext(), R.color.colorGray), ContextCompat.getColor(getView().getContext(), R.color.colorGrayMain));
                imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                statusText.setTextColor(getView().getContext().getColor(R.color.colorGrayMain));
                bottomBar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.colorBlueBar));
            } else {
                Bitmap bitmap = createGradientBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap(), ContextCompat.getColor(getView().getContext(), R.color.colorGrayMain), ContextCompat.getColor(getView().getContext(), R.color.colorGrayXdp));

                imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                statusText.setTextColor(getView().getContext().getColor(R.color.colorGrayXdp));
                bottomBar.setBackgroundColor(ContextCompat.getColor(getView().getContext(), R.color.colorGrayBar));
            }
        }
    }

    /**
     * 将bitmap的内容画成渐变颜色的图片
     *
     * @param startColor 渐变的起始颜色
     * @param endColor   渐变的结束颜色
     * @return 渐变颜色的图片
     */
    public Bitmap createGradientBitmap(Bitmap bm, int startColor, int endColor) {
        // Sizes come from the bitmap scaled to the display density, so the output canvas matches
        // the on-screen size rather than the raw pixel size.
        int w = bm.getScaledWidth(getResources().getDisplayMetrics());
        int h = bm.getScaledHeight(getResources().getDisplayMetrics());

        /*图片的大小和bitmap一样*/
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        //先画原图
        canvas.drawBitmap(bm, 0, 0, null);

        // The paint is drawn over the whole canvas after the original image, so its transfer mode
        // decides which pixels take the gradient.
        Paint paint = new Paint();

        /*
         * 创建线性渐变LinearGradient对象
         * 参数：渐变开始的点坐标x，y；渐变结束的点坐标x，y；渐变开始颜色；渐变结束颜色;平铺方式 */
        LinearGradient gradient = new LinearGradient(0, 0, 0, h, startColor, endColor,
                Shader.TileMode.CLAMP);

        paint.setShader(gradient);
        // SRC_IN keeps the gradient only where the original image has alpha, so the icon's shape
        // is recoloured and its transparent pixels stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, w, h, paint);

        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homeType.contains("2P")) {
            actionCard.setVisibility(View.VISIBLE);
            updateStatusView();
        } else {
            actionCard.setVisibility(View.GONE);
        }

        // The rootView context is cast to MainActivity only after checking that the hosting
        // activity is one.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) rootView.getContext()).updateBottomBar(true, true);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new RunOnceObserver(
                this::trackCategoryEvent
        ));
    }

    /**
     * Returns on an empty list so categories.get(position) is never reached without entries.
     */
    private void trackCategoryEvent() {
        if (categories.isEmpty()) {
            return;
        }
        // Only "2B" takes the borrow branch; any other home type is logged as a subscription
        // category, using areaTitle and tag "2P".
        if (homeType.contains("2B")) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + client.getDisplayName() + "/分類/" + ((Category) categories.get(position)).getTitle());
            AnalyticsTracker.INSTANCE.logCategory(
                    GaDefaultEvent.DefaultEventCategory.CateEventBy2B,
                    new GaEvent(GaEvent.EventName.ScreenView, client.getDisplayName()),
                    new GaCat(
                            GaCat.AppSection.AppLibrary,
                            new GaCat.Event.CustomEvent(
                                    String.valueOf(((Category) categories.get(position)).getId()),
                                    ((Category) categories.get(position)).getTitle()
                            )
                    ), "2B");
        } else {
            AnalyticsTracker.INSTANCE.setDefaultScreen("訂閱/" + areaTitle + "/分類/" + ((Category) categories.get(position)).getTitle());
            AnalyticsTracker.INSTANCE.logCategory(
                    GaDefaultEvent.DefaultEventCategory.CateEventBySubscribe,
                    new GaEvent(GaEvent.EventName.ScreenView, null, areaTitle),
                    new GaCat(
                            GaCat.AppSection.AppSubscribe,
                            new GaCat.Event.CustomEvent(
                                    String.valueOf(((Category) categories.get(position)).getId()),
                                    ((Category) categories.get(position)).getTitle()
                            )
                    ), "2P");
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (categories.isEmpty()) {
            return;
        }
        if (homeType.contains("2B")) {
            AnalyticsTracker.INSTANCE.setScreen("借聽/" + client.getDisplayName() + "/分類/" + ((Category) categories.get(position)).getTitle());
        } else {
            AnalyticsTracker.INSTANCE.setScreen("訂閱/" + areaTitle + "/分類/" + ((Category) categories.get(position)).getTitle());
        }
    }

    /**
     * Tabs start unclickable and are only enabled at the end of setupViewPager, after the pager
     * and its listeners are in place.
     */
    private void initView() {
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);

        tabLayout = rootView.findViewById(R.id.tabLayout_filter_category);
        viewPager = rootView.findViewById(R.id.viewPager_filter_categories);
        TextView categoryTitle = rootView.findViewById(R.id.textView_category_title);
        filterLayout = rootView.findViewById(R.id.layout_filter);
        filterText = rootView.findViewById(R.id.textView_filter);
        actionCard = rootView.findViewById(R.id.card_action);
        bottomBar = rootView.findViewById(R.id.layout_bottom_bar);
        imageView = rootView.findViewById(R.id.imageView_action);
        statusText = rootView.findViewById(R.id.textView_action);

        filterLayout.setOnClickListener(this);
        actionCard.setOnClickListener(this);

        setTabsClickable(false);

        // The channel title is used in both "2P" and "2B" modes; other home types get the settings
        // category title.
        if (homeType.contains("2P") || homeType.contains("2B")) {
            categoryTitle.setText(getString(R.string.channel_type));
        } else {
            categoryTitle.setText(getString(R.string.fragment_settings_title_category));
        }
    }

    /**
     * Each of the four sort handlers sets sortOrder, updates the label, re-sorts categories,
     * rebuilds the pager and closes the dialog; 1 means descending and 0 ascending.
     */
    private void onSortOptionOneClick(BottomSheetDialog dialog, View view) {
        sortOrder = 1;
        filterText.setText(getView().getContext().getString(R.string.filter_date_desc));
        applyFilter(1);
        setupViewPager();
        dialog.dismiss();
    }

    private void onSortOptionTwoClick(BottomSheetDialog dialog, View view) {
        sortOrder = 0;
        filterText.setText(getView().getContext().getString(R.string.filter_date_asc));
        applyFilter(0);
        setupViewPager();
        dialog.dismiss();
    }

    /**
     * A click on the row does not reach the radio button inside it, so the other option is
     * unchecked by hand.
     */
    private void onSortRowOneClick(RadioButton optionTwo, BottomSheetDialog dialog, View view) {
        optionTwo.setChecked(false);
        sortOrder = 1;
        filterText.setText(getView().getContext().getString(R.string.filter_date_desc));
        applyFilter(1);
        setupViewPager();
        dialog.dismiss();
    }

    private void onSortRowTwoClick(RadioButton optionOne, BottomSheetDialog dialog, View view) {
        optionOne.setChecked(false);
        sortOrder = 0;
        filterText.setText(getView().getContext().getString(R.string.filter_date_asc));
        applyFilter(0);
        setupViewPager();
        dialog.dismiss();
    }

    /**
     * Listeners are set on both the radio buttons and their enclosing rows, so a tap anywhere on a
     * row applies that order.
     */
    private void showSortDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(rootView.getContext());
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_filter2, null, false);
        bottomSheetDialog.setContentView(sheetView);
        RelativeLayout optionDescRow = sheetView.findViewById(R.id.radio_desc_row);
        RelativeLayout optionAscRow = sheetView.findViewById(R.id.radio_asc_row);
        RadioButton optionDesc = sheetView.findViewById(R.id.radio_option_one);
        RadioButton optionAsc = sheetView.findViewById(R.id.radio_option_two);

        // The radio buttons open showing the current sortOrder.
        optionDesc.setChecked(sortOrder == 1);
        optionAsc.setChecked(sortOrder == 0);

        bottomSheetDialog.show();

        optionDesc.setOnClickListener(v -> onSortOptionOneClick(bottomSheetDialog, v));

        optionAsc.setOnClickListener(v -> onSortOptionTwoClick(bottomSheetDialog, v));

        optionDescRow.setOnClickListener(v -> onSortRowOneClick(optionAsc, bottomSheetDialog, v));

        optionAscRow.setOnClickListener(v -> onSortRowTwoClick(optionDesc, bottomSheetDialog, v));
    }

    /**
     * Replaces categories with the result of DateUtils.sortCategoryChannels instead of sorting in
     * place.
     */
    private void applyFilter(int sortByDate) {
        categories = DateUtils.sortCategoryChannels(categories, sortByDate);
    }

    /**
     * Returns when the fragment is not added, because getChildFragmentManager throws
     * IllegalStateException while the fragment is not attached to a host.
     */
    private void setupViewPager() {
        if (!isAdded()) {
            return;
        }

        // The adapter is created once and reused after each re-sort; it reads the categories field
        // on every call, so its count and titles follow the current list.
        if (pagerAdapter == null) {
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        }


        viewPager.setAdapter(pagerAdapter);
        // Old listeners are removed first because each re-sort calls this method again, and
        // listeners would otherwise pile up.
        tabLayout.clearOnTabSelectedListeners();
        viewPager.clearOnPageChangeListeners();
        tabLayout.setupWithViewPager(viewPager);


        // Moves to the stored position; requireNonNull throws if the tab does not exist, e.g.
        // position 3 with only 2 categories.
        if (position != 0) {
            Objects.requireNonNull(tabLayout.getTabAt(position));
            viewPager.setCurrentItem(position);
        }

        // This listener and the page listener below keep position, the selected tab and the
        // pager's current page in step with each other.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 当 TabLayout 中的标签被点击时，将 ViewPager 切换到相应的位置
                position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                position = page;
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setTabsClickable(true);
    }

    /**
     * The first child of the TabLayout is cast to the LinearLayout strip that holds one view per
     * tab.
     */
    private void setTabsClickable(boolean clickable) {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(clickable);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            if (!categories.isEmpty()) {
                if (homeType.contains("2B")) {
                    AnalyticsTracker.INSTANCE.setScreen("借聽/" + client.getDisplayName() + "/分類/" + ((Category) categories.get(position)).getTitle());
                } else {
                    AnalyticsTracker.INSTANCE.setScreen("訂閱/" + areaTitle + "/分類/" + ((Category) categories.get(position)).getTitle());
                }
            }

            ((MainActivity) rootView.getContext()).backAction();

        } else if (id == R.id.layout_filter) {
            showSortDialog();

        } else if (id == R.id.card_action) {
            ((MainActivity) rootView.getContext()).showFragmentIfResumed(SubscriptionFragment.newInstance(2, areaId));
        }
    }

    /**
     * Inner adapter that reads homeType, categories and the other mode fields from the enclosing
     * fragment, making one ChannelFragment per category.
     */
    class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the fragment for each position while it exists: filled in instantiateItem and
         * cleared in destroyItem.
         */
        private final SparseArray fragmentCache = new SparseArray<>();
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // "2P" pages receive the category's channel list directly; "2B" pages receive the
            // position and client and look the category up themselves.
            if (homeType.contains("2P")) {
                return ChannelFragment.newChannelInstance(
                        areaTitle, ((Category) categories.get(position)).getTitle(),
                        ((Category) categories.get(position)).getChannelList(), hasSubsPriceItem, homeType);
            } else if (homeType.contains("2B")) {
                return ChannelFragment.newBorrowInstance(
                        ((Category) categories.get(position)).getTitle(), homeType,position, client, borrowRecords);
            }
            return null;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title shows the category name with its channel count, e.g. "News(12)" for 12
            // channels, or an empty string when the channel list is null.
            if (((Category) categories.get(position)).getChannelList() != null) {
                return ((Category) categories.get(position)).getTitle() + "(" + ((Category) categories.get(position)).getChannelList().size() + ")";
            } else {
                return "";
            }
        }

        // keeps a reference to each created fragment by position
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment cached = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, cached);
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentCache.remove(position);
        }
    }

}
