/*
 * Lists the client's categories, one titled card each, reading client.getCategories() on every
 * call. Each holder's click listener sends the tapped position, with homeType, the client and
 * borrowRecords, to CategoryFragment.newBorrowFragment. The result is shown through
 * MainActivity.showFragment, so the view's context must be a MainActivity.
 */
package category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;

import app.channel2.CategoryFragment;

/**
 * The category row of a client's page: one card per category of the client. A tap opens the
 * client's category page on that category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    private final String homeType;
    private final Client client;
    private final BorrowRecords borrowRecords;

    public CategoryAdapter(String homeType, Client client, BorrowRecords borrowRecords) {
        this.homeType = homeType;
        this.client = client;
        this.borrowRecords = borrowRecords;
    }

    @Override
    public int getItemCount() {
        // A null category list counts as empty, so onBindViewHolder is never called and never
        // reads it.
        return client.getCategories() == null ? 0 : client.getCategories().size();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        Category category = client.getCategories().get(position);
        holder.titleView.setText(category.getTitle());
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        CategoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.shelf_title);
            // The position is read at click time, so a recycled holder passes the index of the
            // category it now shows.
            itemView.setOnClickListener(v -> ((MainActivity) v.getContext())
                    .showFragment(CategoryFragment.newBorrowFragment(getLayoutPosition(), homeType, client, borrowRecords)));
        }
    }
}
