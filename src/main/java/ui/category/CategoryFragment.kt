/*
 * Shows the category list screen and turns a tapped row into navigation. onCreateView inflates the
 * binding and gives it the shared CategoryViewModel. onViewCreated wires the back button, the row
 * adapter and a gesture-based touch listener. A tap reaches CategoryItemClickForwarder, which
 * stores the row position through setSelectedIndex. Events from selectionEventLive are handled in
 * observeCategoryPosition, which goes back one screen and may then open HomeFragment or
 * SubCategoryFragment.
 */
package ui.category

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.common.EventObserver
import app.common.ViewUtils
import app.ui.binding.ListScreenBinding
import app.home.HomeFragment
import app.home.category.SubCategoryFragment
import category.viewmodel.CategoryViewModel
import com.galmebex.jinfm.R
import com.galmebex.jinfm.ui.MainActivity

/**
 * homeType and the view model are passed unchanged to whichever page observeCategoryPosition
 * opens.
 */
class CategoryFragment(
  private val homeType: String,
  val categoryViewModel: CategoryViewModel
) : Fragment() {

  /**
   * This is set in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var viewDataBinding: ListScreenBinding
  /**
   * A new adapter is created each time onViewCreated runs, so it belongs to the current view only.
   */
  private lateinit var categoryMenuAdapter: CategoryMenuAdapter


  /**
   * 設定預設要記錄的 Screen 名稱，並透過 viewModel 觸發頁面追蹤。
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    AnalyticsTracker.defaultScreen = "內容/分類/分類清單"
    categoryViewModel.trackPageView()
  }

  /**
   * 停止時清空目前記錄的 Screen 名稱。
   */
  override fun onStop() {
    super.onStop()
    AnalyticsTracker.setScreen("")
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    // Inflate the layout for this fragment
    viewDataBinding = ListScreenBinding.inflate(inflater, container, false)

    // The layout's binding expressions read the view model through this variable.
    viewDataBinding.setViewModel(categoryViewModel)

    return viewDataBinding.root
  }

  /**
   * view 建立完成後，
   * 1. 設定 CoordinatorLayout 版面。
   * 2. 綁定 LifecycleOwner、設定返回按鈕、RecyclerView 的 Adapter 與點擊事件，
   *    並觀察分類選取事件。
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val coordinator: CoordinatorLayout = viewDataBinding.coordinatorLayout
    ViewUtils.applyWindowInsets(coordinator)

    // Without a lifecycle owner, LiveData used in the layout would not update the views.
    viewDataBinding.lifecycleOwner = viewLifecycleOwner

    viewDataBinding.imageView.setOnClickListener {
      // The category-changed flag is cleared before leaving, the same reset the selection observer
      // does.
      categoryViewModel.setCategoryChanged(false)
      (requireActivity() as MainActivity).backAction()
    }

    // 設定 RecyclerView 的 adapter 與項目點擊監聽
    categoryMenuAdapter = CategoryMenuAdapter(categoryViewModel)
    viewDataBinding.recyclerView.apply {
      adapter = categoryMenuAdapter

      // Row taps are found by intercepting touches on the whole list, not by listeners on each
      // row.
      addOnItemTouchListener(
        CategoryItemTouchListener(
          requireContext(),
          CategoryItemClickForwarder(this@CategoryFragment)
        )
      )
    }

    // The observer is tied to viewLifecycleOwner, so each rebuilt view gets a new observer and the
    // old one is dropped.
    observeCategoryPosition()

    // The screen name is set again here, so it is restored when a view is rebuilt without a new
    // onCreate.
    AnalyticsTracker.defaultScreen = "內容/分類/分類清單"
  }

  /**
   * 觀察分類選取事件：先返回上一頁，再依目前顯示的頁面與選取的位置，
   * 切換到對應的分類頁面。
   */
  private fun observeCategoryPosition() {
    categoryViewModel.selectionEventLive.observe(
      viewLifecycleOwner,
      EventObserver { selection ->
        // The event carries the (category, sub-category) pair of the selection.
        val categoryPosition = selection as Pair<*, *>
        (requireActivity() as MainActivity).backAction()
        // backAction runs first, so this checks the fragment now in the activity's fragment container. From
        // HomeFragment, a position above 0 opens SubCategoryFragment. From any other page,
        // position 0 opens HomeFragment. All other cases only go back.
        if ((requireActivity() as MainActivity).supportFragmentManager
            .findFragmentById(R.id.fragment_container) is HomeFragment
        ) {
          // first must be an Int or the cast throws. Example: with HomeFragment showing after the
          // back step, first = 2 opens SubCategoryFragment, and first = 0 only goes back.
          if ((categoryPosition.first as Int) > 0) {
            (requireActivity() as MainActivity).showFragment(
              SubCategoryFragment(
                homeType = this.homeType,
                categoryViewModel = this@CategoryFragment.categoryViewModel
              )

            )
          }
        } else {
          // Example: on any other page, first = 0 opens HomeFragment, and first = 3 only goes
          // back.
          if ((categoryPosition.first as Int) == 0) {
            (requireActivity() as MainActivity).showFragment(
              HomeFragment(
                homeType = this.homeType,
                categoryViewModel = this.categoryViewModel
              )
            )
          }
        }
        // The flag is reset after every selection event, whichever branch ran.
        categoryViewModel.setCategoryChanged(false)
      }
    )
  }

  /**
   * 自訂的 RecyclerView 觸控攔截器，以手勢辨識器偵測單擊，
   * 並把被點到的項目與其位置交給 onItemClickListener 處理。
   * @param context: 用來建立手勢辨識器。
   * @param onItemClickListener: 點到項目後會透過這裡轉交給呼叫端處理。
   */
  abstract class RecyclerItemClickListener(
    context: Context,
    onItemClickListener: OnItemClickListener?
  ) : RecyclerView.OnItemTouchListener {
    /**
     * This holds the child view under the last intercepted event. It is null when the touch hit no
     * row.
     */
    private var touchedView: View? = null
    private var recyclerView: RecyclerView? = null

    private class GestureListener(
      private val itemClickListener: OnItemClickListener?,
      private val host: RecyclerItemClickListener
    ) : GestureDetector.SimpleOnGestureListener() {

      /**
       * If there is no listener or no touched row, nothing is forwarded. The tap is still reported
       * as handled.
       */
      override fun onSingleTapUp(ev: MotionEvent): Boolean {
        val listener = itemClickListener ?: return true
        val touched = host.touchedView ?: return true
        val rv = host.recyclerView
        // If no RecyclerView has been recorded yet, the position falls back to 0.
        val position = rv?.getChildLayoutPosition(touched) ?: 0
        listener.onItemClick(touched, position)
        return true
      }


    }

    private val gestureDetector: GestureDetector =
      GestureDetector(context, GestureListener(onItemClickListener, this))

    interface OnItemClickListener {
      fun onItemClick(view: View?, position: Int)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
      // The detector runs before touchedView is updated. On the up event, onSingleTapUp therefore
      // reads the row found on the previous event, such as the down.
      gestureDetector.onTouchEvent(e)
      touchedView = rv.findChildViewUnder(e.x, e.y)
      recyclerView = rv
      // Returning false never takes over the gesture, so rows and scrolling still get every event.
      return false
    }

    /**
     * This stays empty because onTouchEvent is only called after an intercept returns true, and
     * this listener never does.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
  }


  private class CategoryItemTouchListener(
    context: Context, forwarder: CategoryItemClickForwarder
  ) : RecyclerItemClickListener(context, forwarder)

  private class CategoryItemClickForwarder(
    private val fragment: CategoryFragment
  ) : RecyclerItemClickListener.OnItemClickListener {
    override fun onItemClick(view: View?, position: Int) {
      // Only the position is forwarded. The tapped view is ignored.
      fragment.categoryViewModel.setSelectedIndex(position)
    }
  }

}
