/*
 * Shows Style items as data-bound cards. The ListAdapter diffs each submitted list with
 * StyleDiffCallback, create inflates one card per holder, and bind hands the shared
 * CategoryViewModel and the style at that position to the binding.
 */
package app.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.StyleCardBinding
import category.viewmodel.CategoryViewModel
import com.galmebex.kotlin.data.Style

class StyleAdapter(private val categoryViewModel: CategoryViewModel) : ListAdapter<Style, StyleAdapter.StyleViewHolder>(StyleDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StyleViewHolder.create(parent)

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        val content = getItem(position)!!
        holder.bind(categoryViewModel, content)
    }

    class StyleViewHolder private constructor(private val binding: StyleCardBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: CategoryViewModel, style: Style) {
            binding.setViewModel(viewModel)
            binding.setStyle(style)
            // Applies the new variables at once rather than on the next frame, so a recycled card
            // never shows its previous style while scrolling.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): StyleViewHolder {
                // The card is inflated against its parent without attaching, so its root keeps
                // the layout params from its XML.
                val binding = StyleCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return StyleViewHolder(binding)
            }
        }
    }
}
