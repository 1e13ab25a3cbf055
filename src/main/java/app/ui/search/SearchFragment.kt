/*
 * Runs the channel search screen. It reads a query from the input field, asks a SearchViewModel
 * for matching channels, and switches the layout between a results list with a header, a
 * zero-result panel, an empty panel and an error panel. onViewCreated wires the listeners and
 * registers LiveData observers on the view lifecycle. Result, clear, channel, favorite and login
 * events then flow back from the view model into the show* methods, adapter payload updates and
 * MainActivity navigation. A status dialog opened before a keyboard search is closed when results
 * arrive.
 */
package app.ui.search

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.common.AppState
import app.common.EventObserver
import app.common.SignalState
import app.common.ViewUtils
import app.coupon2.ChannelUpdateResult
import app.ui.binding.InputFormBinding
import app.ui.binding.LayoutBlankBinding
import app.ui.search.SortDirection.POINTS_HIGH_TO_LOW
import app.ui.search.SortDirection.POINTS_LOW_TO_HIGH
import app.ui.search.SortDirection.PUBLISH_TIME
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.BottomSpacingDecoration
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.kotlin.data.Channel
import com.galmebex.mobile.member.view.dialog.StatusDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Must be hosted by MainActivity: back, resume, channel, playback, favorite-error and login
 * handling all cast requireActivity() to it, which throws ClassCastException under any other host.
 */
class SearchFragment : Fragment() {

    private lateinit var dataBinding : InputFormBinding

    /**
     * Taken from the application object when the fragment is constructed, not from a
     * ViewModelProvider, and kept until onDestroy asks the application to clear it.
     */
    private val searchViewModel : SearchViewModel = JinFMApplication.getInstance().searchViewModel

    /**
     * Set by showStatusDialog and dismissed in onResultsChanged. It stays null until the first
     * search is submitted from the keyboard.
     */
    private var statusDialog: StatusDialog? = null

    /**
     * Tracks only the points ordering that the footer card toggles. It starts at
     * POINTS_HIGH_TO_LOW whatever the view model reports, and a publish-time click leaves it
     * unchanged, so the next points click flips from the last points direction.
     */
    private var sortDirection : SortDirection = POINTS_HIGH_TO_LOW

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default screen label is set before the screen-view log call; a submitted search,
        // onClearClick and onSignalStateChanged replace it later.
        AnalyticsTracker.defaultScreen = "搜尋/主頁"
        searchViewModel.logSearchScreenView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // dataBinding is lateinit and created here, so every helper below may run only after
        // onCreateView.
        dataBinding = InputFormBinding.inflate(inflater, container, false)
        // Hands the view model to the layout's binding expressions.
        dataBinding.setViewModel(searchViewModel)
        return dataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.applyWindowInsets(dataBinding.rootLayout)

        // Set before any observer is registered, so layout expressions bound to LiveData update
        // with the view and stop with it.
        dataBinding.lifecycleOwner = viewLifecycleOwner
        observeSignalState()
        setupBackButton()
        setupSearchInput()
        setupSortButtons()
        observeSearchResults()
        observeFavoriteChanges()
        observeLoginState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This leaves searchCleared false in the shared view model. onEmptyStateChanged ignores
        // false, so a later view is not switched to the empty state by this one's last clear.
        searchViewModel.publishSearchCleared(false)
        // Runs after the flag reset, so the reset lands on the instance this fragment used before
        // the application releases it.
        JinFMApplication.getInstance().clearSearchViewModel()
    }

    override fun onPause() {
        super.onPause()

        searchViewModel.getSearchResults().removeObservers(this)
        searchViewModel.getFavoriteChange().removeObservers(this)
    }

    override fun onResume() {
        super.onResume()

        val parent = requireActivity() as MainActivity
        parent.updateBottomBar(true, true)
    }


    override fun onStop() {
        super.onStop()

        // Same analytics reset that the back button and a submitted search perform.
        AnalyticsTracker.setScreen("")
    }

    private fun setupBackButton() {

        // The icon acts as the back control.
        dataBinding.iconImage.setOnClickListener(this::onBackClick)
    }

    private fun onBackClick(view: View) {
        AnalyticsTracker.setScreen("")
        val activity = requireActivity() as MainActivity
        activity.backAction()
    }

    private fun setupSearchInput() {

        // Both focus changes and text changes drive the clear icon. The focus listener covers
        // gaining focus with text already present, which onTextChanged never sees.
        dataBinding.inputEdit.setOnFocusChangeListener(this::onSearchFocusChanged)

        dataBinding.inputEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                val appState = AppState.instance

                // A search runs only while the signal is Available or WeakSignalStrength. Any
                // other state falls through to hiding the keyboard and leaves the input untouched.
                if((appState.signalState == SignalState.Available
                            || appState.signalState == SignalState.WeakSignalStrength)
                ) {

                    // Trimmed, so "  jazz " is sent as "jazz" and input made only of spaces counts
                    // as blank.
                    val searchText = dataBinding.inputEdit.text.toString().trim()

                    if (!searchText.isBlank()) {

                        // The dialog is opened before the request so that onResultsChanged has one
                        // to dismiss when results arrive.
                        showStatusDialog()
                        searchViewModel.searchChannels(searchText)

                        AnalyticsTracker.setScreen("")
                        AnalyticsTracker.defaultScreen = "搜尋/結果頁"
                        searchViewModel.logSearchTerm(searchText)

                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs; the keyboard is not hidden on this path.
                        return false
                    }
                }

                // Reached for blank input or an unusable signal: the keyboard is hidden and the
                // action is consumed.
                setKeyboardVisible(false)
                return true
            }
        })

        dataBinding.inputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Only reacts while the field is focused. Typing the first character shows the
                // icon and deleting the last one hides it; text changed without focus leaves the
                // icon as the focus listener last set it.
                if(dataBinding.inputEdit.isFocused && s != null) {
                    setClearIconVisible(s.isNotEmpty())
                }
            }
        })

        // Clearing is triggered by the layout's end icon, not by the compound drawable that
        // setClearIconVisible toggles.
        dataBinding.inputLayout.setEndIconOnClickListener(this::onClearClick)
    }

    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {

        if (hasFocus) {
            // Gaining focus shows the icon for existing text (length 3 shows it, length 0 hides
            // it). Losing focus always hides it.
            setClearIconVisible(dataBinding.inputEdit.length() > 0)
        } else {
            setClearIconVisible(false)
        }
    }

    private fun onClearClick(v: View) {

        // Reads the last published results through peekContent only to pick the analytics label. A
        // null or empty list leaves the label as it was.
        var searchItems : List<Channel>? = searchViewModel.getSearchResults().value?.peekContent()

        if(searchItems != null && searchItems.isNotEmpty()) {

            AnalyticsTracker.defaultScreen = "搜尋/結果頁"
        }

        dataBinding.inputEdit.text?.clear()

        // Publishes the cleared flag that onEmptyStateChanged turns into the empty panel.
        searchViewModel.publishSearchCleared(true)
    }

    private fun setupSortButtons() {

        // The initial highlight follows the view model's stored direction, not the sortDirection
        // field.
        updateSortUi(searchViewModel.getSortDirection())

        // The header card sorts by publish time; the footer card toggles the points order.
        dataBinding.headerCard.setOnClickListener(this::onPublishTimeSortClick)
        dataBinding.footerCard.setOnClickListener(this::onPointsSortClick)
    }

    private fun onPublishTimeSortClick(v: View) {

        val direction : SortDirection = PUBLISH_TIME
        updateSortUi(direction)
        // Unlike the keyboard action, this checks neither the signal nor blank text and opens no
        // status dialog. The trimmed field text goes straight to the view model with the chosen
        // order.
        searchViewModel.searchChannels(dataBinding.inputEdit.text.toString().trim(), direction)
    }

    private fun onPointsSortClick(v: View) {

        // Starting from POINTS_HIGH_TO_LOW, the first click gives POINTS_LOW_TO_HIGH and the
        // second gives POINTS_HIGH_TO_LOW again.
        sortDirection = if(sortDirection == POINTS_HIGH_TO_LOW) {
            POINTS_LOW_TO_HIGH
        } else {
            POINTS_HIGH_TO_LOW
        }

        updateSortUi(sortDirection)
        searchViewModel.searchChannels(dataBinding.inputEdit.text.toString().trim(), sortDirection)
    }

    private fun observeSignalState() {
        // Registered on the view lifecycle, so the handler stops with the view and not with the
        // fragment.
        AppState.instance.observe(viewLifecycleOwner, this::onSignalStateChanged)
    }

    private fun onSignalStateChanged(state: SignalState) {
        // Only Available restores content. WeakSignalStrength still allows a keyboard search, but
        // here it shows the error panel like any other state.
        if (state == SignalState.Available) {

            // The last published results choose between the list and the empty panel, so returning
            // to Available shows an earlier search again.
            val searchItems : List<Channel>? = searchViewModel.getSearchResults().value?.peekContent()

            if(searchItems != null && searchItems.isNotEmpty()) {
                AnalyticsTracker.defaultScreen = "搜尋/結果頁"
                showSearchResults(searchItems)
            }
            else {
                AnalyticsTracker.defaultScreen = "搜尋/主頁"
                showEmptyState()
            }

        } else {

            showErrorState()
        }
    }

    private fun observeSearchResults() {
        searchViewModel.getSearchResults().observe(viewLifecycleOwner, EventObserver { onResultsChanged(it as List<Channel>) })
        searchViewModel.getSearchCleared().observe(viewLifecycleOwner, EventObserver { onEmptyStateChanged(it as Boolean) })
        searchViewModel.getChannel().observe(viewLifecycleOwner, EventObserver { onChannelClicked(it as Channel) })
        searchViewModel.getChannelId().observe(viewLifecycleOwner, EventObserver { onChannelIdPicked(it as Int) })
    }

    private fun onResultsChanged(items: List<Channel>) {
        // An empty list shows the zero-count panel and a non-empty one shows the list. In both
        // cases the search dialog is closed afterwards.
        if (items.isEmpty()) {
            showNoSearchResults()
        } else {
            showSearchResults(items)
        }

        // dismissAllowingStateLoss avoids the IllegalStateException a normal dismiss throws once
        // state is saved; ?. skips the call when no keyboard search opened a dialog.
        statusDialog?.dismissAllowingStateLoss()
    }

    private fun showSearchResults(items: List<Channel>) {

        if(items.isNotEmpty()) {

            val recyclerView = dataBinding.recyclerView
            // Scans the existing decorations so that repeated searches add only one
            // BottomSpacingDecoration instead of stacking the spacing.
            if ((0 until recyclerView.itemDecorationCount).none { recyclerView.getItemDecorationAt(it) is BottomSpacingDecoration }) {
                recyclerView.addItemDecoration(BottomSpacingDecoration())
            }
            // A new adapter is attached on every call, so rows from an earlier list are not
            // reused.
            recyclerView.adapter = SearchAdapter(searchViewModel)

            // The header uses the untrimmed field text, while the search itself was sent trimmed.
            showSearchResultHeader(
                dataBinding.inputEdit.text.toString(),
                items.size
            )

            (dataBinding.recyclerView.adapter as SearchAdapter).submitList(items)

            // Scroll back to the top once the new list has been laid out
            lifecycleScope.launch(Dispatchers.Main) {
                delay(300)
                dataBinding.recyclerView.scrollToPosition(0)
            }
        }
    }

    private fun onEmptyStateChanged(cleared: Boolean) {
        if(cleared) {
            showEmptyState()
        }
    }

    private fun onChannelClicked(channel: Channel) {
        openChannel(channel.id, channel.title)
    }

    /**
     * A picked channel id starts playback through the activity's player controller rather than
     * opening the channel page.
     */
    private fun onChannelIdPicked(id: Int) {

        val parent = requireActivity() as MainActivity
        // The id is passed as a string.
        parent.playerController.playEpisode(id.toString(), "-1", true, "2C")
    }

    private fun setClearIconVisible(visible: Boolean) {

        // Uses the right-hand compound drawable slot; resource id 0 removes the drawable there.
        dataBinding.inputEdit.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (visible) R.drawable.ic_close_32px else 0,
            0
        )
    }

    private fun openChannel(id: Int, title: String) {

        val parent = requireActivity() as MainActivity
        // Only the id reaches the activity, converted to a string.
        parent.openChannel("2C", id.toString(), 1001)
    }

    private fun setKeyboardVisible(visible: Boolean) {

        val inputMethodManager = requireContext().getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (visible) {

            // Focus is requested first because showSoftInput acts on the view it is given, which
            // must be focused.
            dataBinding.inputEdit.requestFocus()
            inputMethodManager.showSoftInput(dataBinding.inputEdit, 0)

        } else {

            // Hiding uses the decor view's window token, so the keyboard closes whichever view in
            // the window holds focus.
            val view = requireActivity().window.decorView
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun showSearchResultHeader(keyword: String, count: Int) {

        // Keywords over 10 characters are cut: "abcdefghijkl" (12) becomes "abcdefghij..." (13).
        // Ten characters or fewer stay as typed.
        val trimKeyword = if(keyword.length > 10) {
            keyword.substring(0, 10) + "..."
        } else {
            keyword
        }

        val resultText : String = resources.getString(R.string.text_search_result, trimKeyword)
        val spannable : SpannableStringBuilder = SpannableStringBuilder(resultText)
        // Finds the first occurrence of the shown keyword inside the formatted text. A result of
        // -1 means the formatted string does not contain it, and no span is added.
        val start : Int = resultText.indexOf(trimKeyword)

        if(start > -1) {

            // The span covers the keyword plus any "...", which is 13 characters in the example
            // above. Theme 0 uses accent_red; every other theme uses text_color_dark.
            spannable.setSpan(
                ForegroundColorSpan(
                if(ThemeUtils.getTheme() == 0) {
                    resources.getColor(R.color.accent_red, null)
                } else {
                    resources.getColor(R.color.text_color_dark, null)
                }),
                start,
                start + trimKeyword.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Shows the header, list and sort bar and hides the blank panel, the reverse of what
        // showEmptyState does.
        dataBinding.actionText.text = spannable
        dataBinding.emptyText.text = getString(R.string.text_search_result_count, count)
        dataBinding.actionLayout.visibility = View.VISIBLE
        dataBinding.includedBinding.root.visibility = View.GONE
        dataBinding.recyclerView.visibility = View.VISIBLE
        dataBinding.buttonBar.visibility = View.VISIBLE
    }

    private fun showNoSearchResults() {

        // With zero results the header row stays visible with a count of 0, but the list and sort
        // bar are hidden.
        dataBinding.emptyText.text = getString(R.string.text_search_result_count, 0)
        dataBinding.actionLayout.visibility = View.VISIBLE
        dataBinding.recyclerView.visibility = View.GONE
        dataBinding.buttonBar.visibility = View.GONE

        // Reuses the shared blank layout with the no-result message and icon, without its action
        // or progress views.
        dataBinding.includedBinding.root.visibility = View.VISIBLE
        dataBinding.includedBinding.messageView.text = getString(R.string.error_search_result_empty)
        dataBinding.includedBinding.messageView.visibility = View.VISIBLE
        dataBinding.includedBinding.actionView.visibility = View.GONE
        dataBinding.includedBinding.iconView.setImageResource(R.drawable.selector_bookmark_empty)
        dataBinding.includedBinding.progress.visibility = View.GONE
        dataBinding.includedBinding.iconView.visibility = View.VISIBLE
    }

    private fun showEmptyState() {

        // Hides the header, list and sort bar, then configures the blank layout that
        // showNoSearchResults and showErrorState also use. Each of these methods therefore sets
        // the message, action and progress views itself.
        dataBinding.actionLayout.visibility = View.GONE
        dataBinding.recyclerView.visibility = View.GONE
        dataBinding.buttonBar.visibility = View.GONE

        val blankBinding : LayoutBlankBinding = dataBinding.includedBinding
        blankBinding.root.visibility = View.VISIBLE
        blankBinding.progress.visibility = View.GONE
        blankBinding.iconView.visibility = View.VISIBLE
        blankBinding.messageView.text = getString(R.string.message_search_empty)
        blankBinding.actionView.visibility = View.GONE
        blankBinding.iconView.setImageResource(if (ThemeUtils.getTheme() == 0)
            R.drawable.selector_search_result_empty_light else R.drawable.selector_search_result_empty_dark)
    }

    private fun showErrorState() {

        dataBinding.buttonBar.visibility = View.GONE
        dataBinding.actionLayout.visibility = View.GONE
        dataBinding.recyclerView.visibility = View.GONE

        val blankBinding : LayoutBlankBinding = dataBinding.includedBinding
        blankBinding.root.visibility = View.VISIBLE
        blankBinding.progress.visibility = View.GONE
        blankBinding.messageView.text = getString(R.string.error_general)
        // Unlike the empty panel, the action view is shown here, with a reload label.
        blankBinding.actionView.visibility = View.VISIBLE
        blankBinding.actionView.text = getString(R.string.function_reload)
        blankBinding.iconView.setImageResource(if(ThemeUtils.getTheme() == 0)
            R.drawable.selector_general_error_light else R.drawable.selector_general_error_dark)
    }

    private fun showStatusDialog() {

        statusDialog =  StatusDialog.newInstance(
            4,
            requireContext().getString(R.string.message_search),
            false)

        // Shown on parentFragmentManager under the tag "dialog", while the favorite error dialogs
        // use the activity's supportFragmentManager.
        statusDialog!!.show(parentFragmentManager, "dialog")
    }

    private fun updateSortUi(directionType: SortDirection) {

        // Both points orders share one styling and differ only in the arrow icon. PUBLISH_TIME and
        // any other value take the else branch, which swaps the two cards' tint and text colors
        // and uses a default sort icon.
        when(directionType) {
            POINTS_HIGH_TO_LOW, POINTS_LOW_TO_HIGH -> {

                dataBinding.footerCard.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        requireContext(),
                        if(ThemeUtils.getTheme() == 0)
                            R.color.overlay_white else R.color.overlay_dark))

                dataBinding.errorText.setTextColor(requireContext().getColor(R.color.dark_gray))

                dataBinding.errorText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(
                        dataBinding.errorText.resources,
                        if(directionType == POINTS_HIGH_TO_LOW)
                            R.drawable.ic_top_green_24 else R.drawable.ic_bottom_green_24,
                        null
                    ),
                    null)

                // compoundDrawables[2] is the end drawable set just above, so this tints that icon
                // dark_gray. API 29 and later use the BlendMode compat filter and older versions
                // use PorterDuffColorFilter, both with SRC_ATOP.
                dataBinding.errorText.compoundDrawables[2]
                    .colorFilter = if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        requireContext().resources.getColor(R.color.dark_gray, null),
                        BlendModeCompat.SRC_ATOP)
                }
                else {
                    PorterDuffColorFilter(
                        requireContext().resources.getColor(R.color.dark_gray, null),
                        PorterDuff.Mode.SRC_ATOP)
                }

                dataBinding.headerCard.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        requireContext(),
                        if(ThemeUtils.getTheme() == 0)
                            R.color.black_90 else R.color.white_90))

                dataBinding.titleText.setTextColor(
                    requireContext().getColor(
                        if(ThemeUtils.getTheme() == 0)
                            R.color.white else R.color.black_90))
            }

            else -> {
                dataBinding.footerCard.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        requireContext(),
                        if(ThemeUtils.getTheme() == 0)
                            R.color.black_90 else R.color.white_90))

                dataBinding.errorText.setTextColor(
                    requireContext().getColor(
                        if(ThemeUtils.getTheme() == 0)
                            R.color.white else R.color.black_90))

                dataBinding.errorText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(
                        dataBinding.errorText.resources,
                        R.drawable.ic_sort_default_24,
                        null
                    ),
                    null
                )

                // The same tinting, but with white or black_90 by theme so the icon matches the
                // text color set above.
                dataBinding.errorText.compoundDrawables[2]
                    .colorFilter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q /*API_29*/) {
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        requireContext().resources.getColor(
                            if(ThemeUtils.getTheme() == 0)
                                R.color.white else R.color.black_90, null),
                        BlendModeCompat.SRC_ATOP)
                }
                else {
                    PorterDuffColorFilter(
                        requireContext().resources.getColor(
                            if(ThemeUtils.getTheme() == 0)
                                R.color.white else R.color.black_90, null),
                        PorterDuff.Mode.SRC_ATOP)
                }

                dataBinding.headerCard.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        requireContext(),
                        if(ThemeUtils.getTheme() == 0)
                            R.color.overlay_white else R.color.overlay_dark))

                dataBinding.titleText.setTextColor(requireContext().getColor(R.color.dark_gray))
            }
        }
    }

    private fun observeFavoriteChanges() {
        // Three streams: plain favorite changes, and the results of remove and add requests.
        searchViewModel.getFavoriteChange().observe(viewLifecycleOwner, EventObserver { onFavoriteChanged(it as ChannelUpdateResult) })
        searchViewModel.getRemoveFavoriteRequest().observe(viewLifecycleOwner, EventObserver { onRemoveFavoriteResult(it as ChannelUpdateResult) })
        searchViewModel.getAddFavoriteRequest().observe(viewLifecycleOwner, EventObserver { onAddFavoriteResult(it as ChannelUpdateResult) })
    }

    // Adapter payload 1 marks an item as favorite, 2 as not favorite
    private fun onFavoriteChanged(collectFavoriteItem: ChannelUpdateResult) {

        val adapter : RecyclerView.Adapter<*>? = dataBinding.recyclerView.adapter

        if(collectFavoriteItem.isFavorite) {

            // The payload lets the adapter rebind only the favorite state of the row at that
            // position instead of the whole item.
            adapter?.notifyItemChanged(
                collectFavoriteItem.position, 1)

        }
        else {
            adapter?.notifyItemChanged(
                collectFavoriteItem.position, 2)
        }
    }

    /**
     * On failure the row is redrawn with payload 2 and an error dialog is shown on the activity's
     * fragment manager. On success the view model records the item at that position as not
     * favorite.
     */
    private fun onRemoveFavoriteResult(collectFavoriteItem: ChannelUpdateResult) {

        // isUpToDate false is treated as a failed request.
        if(!collectFavoriteItem.isUpToDate) {

            val adapter : RecyclerView.Adapter<*>? = dataBinding.recyclerView.adapter
            adapter?.notifyItemChanged(
                collectFavoriteItem.position, 2)

            val dialog : StatusDialog = StatusDialog.newInstance(
                8,
                R.drawable.ic_bookmark_error_48px,
                resources.getString(R.string.message_bookmark_update_failed),
                false,
                true
            )

            val parent = requireActivity() as MainActivity
            dialog.show(parent.supportFragmentManager, "dialog")

        } else {

            searchViewModel.updateFavoriteAt(collectFavoriteItem.position, false)
        }
    }

    /**
     * Mirrors onRemoveFavoriteResult, except that a failure redraws the row with payload 1 and
     * success records the item as favorite.
     */
    private fun onAddFavoriteResult(collectFavoriteItem: ChannelUpdateResult) {

        // isUpToDate false is treated as a failed request, as in onRemoveFavoriteResult.
        if(!collectFavoriteItem.isUpToDate) {

            val adapter : RecyclerView.Adapter<*>? = dataBinding.recyclerView.adapter
            adapter?.notifyItemChanged(
                collectFavoriteItem.position, 1)

            val dialog : StatusDialog = StatusDialog.newInstance(
                8,
                R.drawable.ic_bookmark_error_48px,
                resources.getString(R.string.message_bookmark_update_failed),
                false,
                true
            )

            val parent = requireActivity() as MainActivity
            dialog.show(parent.supportFragmentManager, "dialog")

        } else {

            searchViewModel.updateFavoriteAt(collectFavoriteItem.position, true)
        }
    }

    private fun observeLoginState() {
        searchViewModel.getLoginState().observe(viewLifecycleOwner, EventObserver { onLoginStateChanged(it as Boolean) })
    }

    private fun onLoginStateChanged(isLoggedIn: Boolean) {

        // Only a logged-out state acts, by opening the member page; true is ignored.
        if(!isLoggedIn) {

            val parent = requireActivity() as MainActivity
            parent.openMemberPage(false, "JINFM_MAIN_PAGE")
        }
    }
}
