package app.home.category

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.channel.views.MembershipViewModel
import app.home.MainCategoryContentAdapter
import category.viewmodel.CategoryViewModel
import com.galmebex.jinfm.R
import com.galmebex.jinfm.model.SubCategory
import com.galmebex.jinfm.utils.BottomSpacingDecoration

/**
 * One page per sub-category of the selected category, each a list of that sub-category's
 * banner, style and channel rows. The tab titles are the sub-category titles.
 */
class SubCategoryAdapter(
    private val categoryViewModel: CategoryViewModel,
    private val memberShipViewModel: MembershipViewModel
) : PagerAdapter() {

    /** The pages that are instantiated now, by position. */
    private val pageViews = SparseArray<View>()

    private val subCategories: List<SubCategory>
        get() = categoryViewModel.subCategories.value ?: emptyList()

    /** The page at this position, or null when the pager has not built it or has destroyed it. */
    fun getPageView(position: Int): View? = pageViews.get(position)

    override fun getCount(): Int = subCategories.size

    override fun getPageTitle(position: Int): CharSequence? = subCategories[position].title

    override fun isViewFromObject(view: View, item: Any): Boolean = view == item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(container.context).inflate(R.layout.page_sub_category, container, false)
        val contentAdapter = MainCategoryContentAdapter(categoryViewModel, memberShipViewModel)
        ViewCompat.requireViewById<RecyclerView>(page, R.id.categoryRecycleView).apply {
            layoutManager = LinearLayoutManager(container.context)
            addItemDecoration(BottomSpacingDecoration())
            adapter = contentAdapter
        }
        contentAdapter.loadSubCategory(subCategories, position)
        container.addView(page)
        pageViews.put(position, page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        pageViews.remove(position)
    }
}
