package ui.category

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemSubCategoryBinding
import category.viewmodel.CategoryViewModel
import com.galmebex.jinfm.model.SubCategory

/**
 * 子分類項目的 RecyclerView Adapter。
 * 負責建立每個子分類項目的 ViewHolder，並把 position 對應到資料。
 */
class CategoryMenuItemAdapter(private val categoryViewModel: CategoryViewModel) :
  ListAdapter<SubCategory, CategoryMenuItemAdapter.SubCategoryViewHolder>(
    SubCategoryDiffCallback()
  ) { // end of CategoryMenuItemAdapter class head

  /**
   * 將 SubCategory 資料綁定到對應的 ViewHolder，
   * 讓 CategoryMenu 內的每列子分類顯示正確內容。
   */
  fun bindSubCategory(holder: SubCategoryViewHolder, position: Int) {
    val subCategory = getItem(position)

    // Every row gets the same CategoryViewModel. Only the sub-category and its position differ
    // between rows.
    holder.bind(categoryViewModel, subCategory, position)
  }

  /**
   * 為每個子分類項目建立新的 ViewHolder，提供 RecyclerView 重複使用。
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryViewHolder {
    return SubCategoryViewHolder.from(parent)
  }

  override fun onBindViewHolder(holder: SubCategoryViewHolder, position: Int) {
    bindSubCategory(holder, position)
  }

  /**
   * 作為單一子分類項目 UI 的容器，保留 DataBinding 並負責更新對應資料。
   */
  class SubCategoryViewHolder private constructor(
    private val binding: ItemSubCategoryBinding
  ) : RecyclerView.ViewHolder(binding.root) {

    /**
     * 協助從 parent ViewGroup 建構對應的 ViewHolder，
     * 讓外部只需要傳入 parent 即可取得 binding。
     */
    companion object {
      fun from(parent: ViewGroup): SubCategoryViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the item view itself once the holder is
        // returned.
        val binding = ItemSubCategoryBinding.inflate(layoutInflater, parent, false)

        return SubCategoryViewHolder(binding)
      }
    }

    /**
     * 將 ViewModel、SubCategory 資料與位置指派給 DataBinding，
     * 讓 layout 可以立即更新內容。
     */
    fun bind(viewModel: CategoryViewModel, subCategory: SubCategory, position: Int) {
      binding.setViewModel(viewModel)
      binding.setSubCategory(subCategory)
      binding.setPosition(position)
      // Applies the bindings immediately, so a recycled row does not briefly show the previous
      // sub-category.
      binding.executePendingBindings()
    }
  }
} // end of CategoryMenuItemAdapter class foot
