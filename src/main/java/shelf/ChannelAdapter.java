/*
 * Binds a raw list of Category objects into shelf cards that show each title. On a tap it builds a
 * fresh CategoryViewModel from the application's task repository, selects the tapped position, and
 * shows the matching fragment in MainActivity with the adapter's home type. The list is kept by
 * reference, so changes to it show only after the adapter is notified.
 */
package shelf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.ui.MainActivity;

import java.util.List;

import app.home.HomeFragment;
import app.home.category.SubCategoryFragment;
import category.viewmodel.CategoryViewModel;

/**
 * The category shelf of the block home: one card per category. A tap opens the category pages
 * with that category selected, the category home for the first (all content) and the
 * sub-category page for the others.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ShelfHolder> {
    /**
     * Raw List; every element must be a Category, since binding casts it.
     */
    private final List categories;
    private final String homeType;

    public ChannelAdapter(List categories, String homeType) {
        this.categories = categories;
        this.homeType = homeType;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty shelf instead of failing.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public ShelfHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_category, parent, false);
        return new ShelfHolder(view);
    }

    @Override
    public void onBindViewHolder(ShelfHolder holder, int position) {
        holder.titleView.setText(((Category) categories.get(position)).getTitle());
    }

    private void openCategory(View view, int position) {
        CategoryViewModel categoryViewModel = new CategoryViewModel(JinFMApplication.getInstance().getTaskRepository());
        categoryViewModel.changeCategory(position);
        // The card's context must be the MainActivity itself; any other context throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) view.getContext();
        // Position 0 is the first category and opens the category home. A tap on the third card,
        // for example, passes 2 to changeCategory and opens SubCategoryFragment.
        if (position == 0) {
            mainActivity.showFragment(new HomeFragment(homeType, categoryViewModel));
        } else {
            mainActivity.showFragment(new SubCategoryFragment(homeType, categoryViewModel));
        }
    }

    class ShelfHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        ShelfHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.shelf_title);
            // getLayoutPosition is read at click time, so the position stays current after the
            // holder is rebound.
            itemView.setOnClickListener(v -> openCategory(v, getLayoutPosition()));
        }
    }
}
