/*
 * ListAdapter diffs each submitted list with CategoryDiffCallback and rebinds only the rows that
 * changed. Each bind reads the view model's current category index, so a row redraws its selected
 * state only when it is rebound.
 */
package app.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import category.viewmodel.CategoryViewModel
import com.galmebex.jinfm.R
import com.galmebex.jinfm.model.Category
import com.google.android.material.card.MaterialCardView

/**
 * The row of main category entries on the category home. The entry of the current category index
 * is drawn selected; a tap selects that category, which opens its sub-category page.
 */
class MainCategoryEntryAdapter(private val categoryViewModel: CategoryViewModel) :
    ListAdapter<Category, MainCategoryEntryAdapter.EntryViewHolder>(CategoryDiffCallback()) {

    fun updateEntries(list: List<Category>) {
        submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_entry, parent, false)
        // Inflating item_category_entry must give a MaterialCardView root, or this cast fails.
        return EntryViewHolder(view as MaterialCardView)
    }

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        holder.bind(categoryViewModel, getItem(position), position)
    }

    class EntryViewHolder(private val card: MaterialCardView) : RecyclerView.ViewHolder(card) {
        private val title: TextView = ViewCompat.requireViewById(card, R.id.title)

        fun bind(viewModel: CategoryViewModel, category: Category, position: Int) {
            // The selection is compared with the live value at bind time. For example, with index
            // 2, only the row at position 2 gets the selected colours.
            val selected = viewModel.categoryIndexLive.value == position
            title.text = viewModel.getCategoryName(category)
            ThemeColors.setTextColorByState(title, selected)
            ThemeColors.setCardColorByState(card, selected)
            // bindingAdapterPosition is read when the click happens rather than captured from
            // position, so a row that has moved still selects its current index.
            card.setOnClickListener { viewModel.selectCategory(bindingAdapterPosition) }
        }
    }
}
