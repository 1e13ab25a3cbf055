/*
 * Runs the account-deletion screen. Two toggle areas must both be switched on before the submit
 * card is enabled. Submitting asks DeleteAccountViewModel to delete the account, unless AppState
 * reports the signal as unavailable, in which case the failure dialog appears at once. The view
 * model's status and message LiveData drive the rest: code 200 navigates back and shows a
 * completion StatusDialog, and the message fills or hides the subtitle. firstChecked and
 * secondChecked hold the toggle state shared by the click handlers and updateButtonState.
 * onViewCreated wires all listeners and observers before requesting the message, and onPause and
 * onResume detach and reattach the status observer.
 */
package app.deleteaccount

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.analytics.AnalyticsTracker
import app.analytics.GaCat
import app.analytics.GaDefaultEvent
import app.analytics.GaEvent
import app.common.AppState
import app.common.EventObserver
import app.common.SignalState
import app.ui.binding.DetailCardBinding
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity
import com.galmebex.jinfm.utils.ThemeUtils
import com.galmebex.mobile.member.view.dialog.StatusDialog

class DeleteAccountFragment : Fragment() {
    /**
     * Flipped by the two toggle handlers; updateButtonState enables the submit card only while
     * both are true.
     */
    private var firstChecked = false
    private var secondChecked = false
    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before the
     * view is inflated.
     */
    private lateinit var dataBinding: DetailCardBinding

    private val viewModel: DeleteAccountViewModel by viewModels { DeleteAccountViewModel.initializer }

    private fun bindToggles() {
        dataBinding.rightContainer.setOnClickListener { onFirstToggleClick(it) }
        dataBinding.footerContainer.setOnClickListener { onSecondToggleClick(it) }
    }

    /**
     * Flips the first flag, swaps arrowImage to the icon for the new state and re-evaluates the
     * submit card; tapping twice returns to unchecked and disables the card again.
     */
    private fun onFirstToggleClick(view: View) {
        firstChecked = !firstChecked
        dataBinding.arrowImage.setImageDrawable(ResourcesCompat.getDrawable(resources, getCheckIconResId(firstChecked), null))
        updateButtonState()
    }

    /**
     * Picks one of four drawables by checked state and by whether ThemeUtils.getTheme() returns 1;
     * checked maps to the share_icon_close pair and unchecked to the share_icon_check pair.
     */
    private fun getCheckIconResId(isChecked: Boolean): Int {
        return if (isChecked) {
            if (ThemeUtils.getTheme() == 1) R.drawable.share_icon_close_black
            else R.drawable.share_icon_close_white
        } else {
            if (ThemeUtils.getTheme() == 1) R.drawable.share_icon_check_black
            else R.drawable.share_icon_check_white
        }
    }

    /**
     * Same steps as onFirstToggleClick, applied to secondChecked and badgeImage.
     */
    private fun onSecondToggleClick(view: View) {
        secondChecked = !secondChecked
        dataBinding.badgeImage.setImageDrawable(ResourcesCompat.getDrawable(resources, getCheckIconResId(secondChecked), null))
        updateButtonState()
    }

    private fun updateButtonState() {
        val button = dataBinding.firstCard
        // With both flags set, firstCard is enabled and tinted red, in a shade that depends on the
        // theme; otherwise it is disabled and tinted gray, so one toggle alone never allows
        // submitting.
        if (firstChecked && secondChecked) {
            button.isEnabled = true
            button.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    if (ThemeUtils.getTheme() == 1) R.color.red
                    else R.color.danger_red_primary
                )
            )
        } else {
            button.isEnabled = false
            button.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.gray_50_1)
            )
        }
    }

    private fun bindButtons() {
        dataBinding.secondCard.setOnClickListener { onCancelClick(it) }
        dataBinding.firstCard.setOnClickListener { onSubmitClick(it) }
    }

    private fun onCancelClick(view: View) {
        AnalyticsTracker.setScreen(SCREEN_NAME)
        (requireActivity() as MainActivity).backAction()
    }

    private fun onSubmitClick(view: View) {
        // With no signal the request is not sent, and the user sees the same failure dialog a
        // non-200 status would produce.
        if (AppState.instance.signalState == SignalState.Unavailable) {
            showConfirmDialog()
        } else {
            // The outcome arrives later through viewModel.status and is handled in observeStatus.
            viewModel.deleteAccount(requireContext())
        }
    }

    private fun bindBackButton() {
        dataBinding.iconImage.setOnClickListener { back ->
            onBackClick(back)
        }
    }

    private fun onBackClick(view: View) {
        AnalyticsTracker.setScreen(SCREEN_NAME)
        (requireActivity() as MainActivity).backAction()
    }

    private fun observeMessage() {
        // EventObserver wraps each Event; an empty string hides subtitleText, and any other text
        // shows it.
        viewModel.message.observe(viewLifecycleOwner, EventObserver { eventMessage ->
            dataBinding.subtitleText.apply {
                visibility = if (TextUtils.isEmpty(eventMessage)) View.GONE else View.VISIBLE
                text = eventMessage
            }
        })
    }

    private fun observeStatus() {
        viewModel.status.observe(viewLifecycleOwner, EventObserver { eventStatus ->
            when (eventStatus) {
                // Any code other than 200, a failed request included, shows the failure dialog.
                200 -> {
                    (requireActivity() as MainActivity).navigateBack(true)
                    StatusDialog.newInstance(
                        8,
                        R.drawable.share_icon_complete,
                        getString(R.string.return_btn),
                        false,
                        true
                    ).show((requireActivity() as MainActivity).supportFragmentManager, "dialog")
                }
                else -> {
                    showConfirmDialog()
                }
            }
        })
    }

    private fun showConfirmDialog() {
        // The dialog style follows the theme. The OK button's text color is set in an
        // OnShowListener, because the dialog's buttons are only available once it is shown.
        val builder = AlertDialog.Builder(
            requireContext(),
            if (ThemeUtils.getTheme() == 1) R.style.light_dialog else R.style.dark_dialog
        )
        builder.setTitle(R.string.member_custom_center_delete_account_fail)
        builder.setPositiveButton(R.string.ok, null)

        val alertDialog = builder.create()
        alertDialog.setOnShowListener {
            if (ThemeUtils.getTheme() == 1) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(resources.getColor(R.color.red_primary, null))
            } else {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(resources.getColor(R.color.danger_red_primary, null))
            }
        }

        alertDialog.show()
    }

    /**
     * Inflates DetailCardBinding, hands it the view model through setData and keeps the binding in
     * dataBinding for the other methods.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = DetailCardBinding.inflate(inflater, container, false).apply {
        setData(viewModel)
        dataBinding = this
    }.root

    override fun onPause() {
        super.onPause()
        // While paused, status events are not observed; onResume attaches the observer again.
        viewModel.status.removeObservers(viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        // The observer removed in onPause is registered again, once.
        viewModel.status.removeObservers(viewLifecycleOwner)
        // On the first resume, onViewCreated has already registered an observer, and the
        // removeObservers call above keeps that one and this one from both being active, so a 200
        // status is handled once.
        observeStatus()
        val mainActivity = (requireActivity() as MainActivity)
        mainActivity.updateBottomBar(true, false)
    }
    
    override fun onStop() {
        super.onStop()

        AnalyticsTracker.setScreen(SCREEN_NAME)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Lets the binding observe the view model's LiveData for as long as the view's lifecycle
        // lasts.
        dataBinding.lifecycleOwner = viewLifecycleOwner
        
        AnalyticsTracker.defaultScreen = SCREEN_NAME
        AnalyticsTracker.logCategory(
            GaDefaultEvent.DefaultEventCategory.MemberEvent,
            GaEvent(GaEvent.EventName.ScreenView),
            GaCat(GaCat.AppSection.AppOther, GaCat.Event.MemberEvent),
            "2C"
        )

        bindToggles()
        bindButtons()
        bindBackButton()
        observeMessage()
        observeStatus()

        // The resulting text reaches subtitleText through the message observer registered above.
        viewModel.updateMessage(requireContext())
    }

    companion object {
        /**
         * Screen name given to AnalyticsTracker when the view is created, on back, on cancel and
         * on stop.
         */
        private const val SCREEN_NAME: String = "會員/申請刪除帳號"
    }
}
