package ui.category

import androidx.recyclerview.widget.DiffUtil
import com.galmebex.jinfm.model.Category

/**
 * 比較器：用於檢查分類資料的差異性。
 */
class CategoryDiffCallback : DiffUtil.ItemCallback<Category>() {

    /**
     * 以分類 id 是否相同來判斷是否為同一項目。
     */
    override fun areItemsTheSame(oldItem: Category, newItem: Category): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * 以兩筆分類資料是否相等來判斷內容是否相同。
     */
    override fun areContentsTheSame(oldItem: Category, newItem: Category): Boolean {
        // Whole-object equality decides whether the bound row must be redrawn.
        return oldItem == newItem
    }
}  // end of CategoryDiffCallback
