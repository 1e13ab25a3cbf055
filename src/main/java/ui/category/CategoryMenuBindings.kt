/*
 * Binding adapters for the category menu layouts. updateArrow and updateMenuVisibility read the
 * same sub-category count and row position, so the arrow direction and the sub-menu visibility
 * start out matching. bindArrowToggle then flips both on each tap, using the arrow's rotation as
 * its only state. The other adapters forward clicks to an Action or submit lists, and only when
 * the RecyclerView already holds the expected adapter type.
 */
package ui.category

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.common.Action
import com.google.android.material.card.MaterialCardView
import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.model.Category
import com.galmebex.jinfm.model.SubCategory
import com.galmebex.jinfm.R

/**
 * 根據目前子選單的項目數量與位置，更新箭頭圖示的旋轉狀態與樣式，
 * 確保使用者看到的方向與實際展開狀態一致。
 */
@BindingAdapter("merchandizeSubCategoryCount", "position")
fun updateArrow(arrowImg: ImageView, merchandizeSubCategoryCount: Int, position: Int) {

  // 箭頭圖示的資源 ID
  val arrowDrawable = ResourcesCompat.getDrawable(
    JinFMApplication.getInstance().resources,
    R.mipmap.ic_arrow_down, null
  )

  arrowImg.setImageDrawable(arrowDrawable)

  // Example: position 0 is always open, count 3 at position 3 is open, and count 0 is open. Count
  // 3 at position 1 is closed. 180 degrees marks the open state, as in bindArrowToggle.
  if (position == 0 ||
    merchandizeSubCategoryCount == position ||
    merchandizeSubCategoryCount <= 0
  ) {
    arrowImg.rotation = 180F
  } else {
    arrowImg.rotation = 0F
  }
}

/**
 * 依照相同的條件切換 menu_item_layout 的可見性，
 * 讓子選單只會在需要顯示時才開啟。
 *
 */
@BindingAdapter("merchandizeSubCategoryCount", "position")
fun updateMenuVisibility(menuItemLayout: LinearLayout, merchandizeSubCategoryCount: Int, position: Int) {
  // This condition must match updateArrow's, or the arrow direction and the sub-menu visibility
  // disagree.
  if (position == 0 ||
    merchandizeSubCategoryCount == position ||
    merchandizeSubCategoryCount <= 0
  ) {
    menuItemLayout.visibility = View.VISIBLE
  } else {
    menuItemLayout.visibility = View.GONE
  }
}

/**
 * 把箭頭 ImageView 點擊事件綁定到子選單顯示邏輯，
 * 使用者點按箭頭就會同步變更旋轉方向與 menu visibility。
 */
@BindingAdapter("menuItemLayout")
fun bindArrowToggle(arrowImg: ImageView, menuItemLayout: LinearLayout) {
  arrowImg.setOnClickListener {
    // 透過箭頭當前旋轉角度判斷使用者期望展開或收合。
    if (arrowImg.rotation == 0F) {
      arrowImg.rotation = 180F
      menuItemLayout.visibility = View.VISIBLE
    } else {
      arrowImg.rotation = 0F
      menuItemLayout.visibility = View.GONE
    }
  }
}

/**
 * 把子分類標題的點擊事件轉交給傳入的 transToSubCategoryPage 動作。
 */
@BindingAdapter("transToSubCategoryPage")
fun bindSubCategoryClick(
  subCategoryTitleTv: TextView,
  transToSubCategoryPage: Action
) {
  // Each rebind replaces the previous listener. The clicked view argument is unused.
  subCategoryTitleTv.setOnClickListener { view: View ->
    transToSubCategoryPage.invoke()
  }
}

/**
 * 綁定主分類卡片的點擊操作，讓使用者點到卡片後可以切換到相對應的大分類。
 */
@BindingAdapter("setSpecifyCategory")
fun bindMenuCardClick(
  menuCardView: MaterialCardView,
  setSpecifyCategory: Action
) {
  // Each rebind replaces the card's previous click listener.
  menuCardView.setOnClickListener {
    setSpecifyCategory.invoke()
  }
}

/**
 * 將大分類清單資料提交給 RecyclerView Adapter，
 * 讓列表看起來與資料同步。
 */
@BindingAdapter("menuCategories")
fun submitCategories(recyclerView: RecyclerView, list: List<Category>) {
  (recyclerView.adapter as? CategoryMenuAdapter)?.submitList(list)
}

/**
 * 將子分類清單提交給 Adapter，
 * 這裡使用與上方相同的 Adapter 機制更新清單。
 */
@BindingAdapter("subCategories")
fun submitSubCategories(recyclerView: RecyclerView, list: List<SubCategory>) {
  (recyclerView.adapter as? CategoryMenuItemAdapter)?.submitList(list)
}
