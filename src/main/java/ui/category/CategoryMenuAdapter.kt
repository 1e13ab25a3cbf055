package ui.category

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemCategoryBinding
import category.viewmodel.CategoryViewModel
import com.galmebex.jinfm.model.Category

/**
 * 大分類清單的 Adapter，每一列都包含一個子分類清單。
 */
class CategoryMenuAdapter(
  private val categoryViewModel: CategoryViewModel
) : ListAdapter<Category, CategoryMenuAdapter.CategoryViewHolder>(CategoryDiffCallback()) { // end of CategoryMenuAdapter class head

  /**
   * 讓每個 "大分類項目" 綁定到對應的 ViewHolder 畫面元件。
   * 負責把資料放入每一列，並設定 RecyclerView 的佈局管理器與子分類清單。
   */
  fun bindCategory(holder: CategoryViewHolder, position: Int) {
    val category = getItem(position)

    // A new two-column vertical grid and a new child adapter are created on every bind, so a
    // recycled row never keeps the previous category's sub-list.
    holder.binding.recyclerView.layoutManager =
      GridLayoutManager(
        holder.binding.recyclerView.context, 2, RecyclerView.VERTICAL, false
      )
    holder.binding.recyclerView.adapter = CategoryMenuItemAdapter(categoryViewModel = categoryViewModel)

    // Must run after the child adapter is set: executePendingBindings runs the subCategories
    // binding, which submits only to a CategoryMenuItemAdapter.
    holder.bind(categoryViewModel, category, position)
  }

  /**
   * 當系統需要建立一個新的 ViewHolder 時會被呼叫。
   * 這裡會使用 ViewHolder 的 companion object 來建立 binding，確保每次都回傳一致規格的畫面元件。
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
    return CategoryViewHolder.from(parent)
  }

  /**
   * 當某一列要顯示時，RecyclerView 會呼叫這裡讓資料套用到 ViewHolder。
   */
  override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
    bindCategory(holder, position)
  }

  /**
   * 負責接收綁定後的 binding 物件，並呼叫 bind 讓資料實際顯示在畫面上。
   */
  class CategoryViewHolder private constructor(
    val binding: ItemCategoryBinding
  ) : RecyclerView.ViewHolder(binding.root) {

    /**
     * 統一處理「從 parent 建立出 CategoryViewHolder」的流程，
     * 讓 Adapter 本身只需要呼叫 from 即可，而不用知道 binding 如何生成。
     */
    companion object {
      fun from(parent: ViewGroup): CategoryViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches item views itself. Attaching here
        // would give the view a parent too early.
        val binding = ItemCategoryBinding.inflate(layoutInflater, parent, false)

        return CategoryViewHolder(binding)
      }
    }

    /**
     * 把共用的 viewModel、該筆分類資料和位置塞進 binding，並執行一次 binding 綁定，
     * 讓畫面從最初就顯示最新的資料內容。
     */
    fun bind(viewModel: CategoryViewModel, category: Category, position: Int) {
      binding.setViewModel(viewModel)
      binding.setCategory(category)
      binding.setPosition(position)
      // Applies the bindings now rather than on the next frame, so a recycled row does not briefly
      // show the previous category.
      binding.executePendingBindings()
    }
  }
} // end of CategoryMenuAdapter class foot
