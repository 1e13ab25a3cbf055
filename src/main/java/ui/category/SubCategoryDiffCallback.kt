/*
 * Tells ListAdapter how to diff sub-category lists: whole-object equality decides item identity,
 * and matching ids decide unchanged content.
 */
package ui.category

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.jinfm.model.SubCategory

/**
 * 比較器：用於檢查子分類資料的差異性。
 */
class SubCategoryDiffCallback : DiffUtil.ItemCallback<SubCategory>() {

  /**
   * 以兩筆子分類資料是否相等來判斷是否為同一項目。
   */
  override fun areItemsTheSame(oldItem: SubCategory, newItem: SubCategory): Boolean {
    // A sub-category whose fields change is not matched as the same item.
    return oldItem == newItem
  }

  /**
   * 以子分類 id 是否相同來判斷內容是否相同。
   */
  override fun areContentsTheSame(oldItem: SubCategory, newItem: SubCategory): Boolean {
    return oldItem.id == newItem.id
  }
}  // end of SubCategoryDiffCallback
