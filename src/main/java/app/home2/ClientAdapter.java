/*
 * Binds each client in the shared Clients list to an item_client card, loading the logo with
 * Picasso and filling in the name and introduction. Every count, bind and click calls
 * clients.getClient() again, so row indexes refer to the list as it is at that moment. Tapping the
 * card or the whole row sends the client's id to HomeFragment.openSession. Tapping the info area
 * builds a bookmark dialog from the client's name and description and shows it through
 * MainActivity. That dialog path takes its context from the itemView field, which holds the most
 * recently inflated row, so at least one row must exist and its context must be a MainActivity.
 */
package app.home2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Clients;

import org.jetbrains.annotations.NotNull;

import app.web.BookmarkRequest;

/**
 * Shows one card per entry of clients.getClient(), in list order.
 */
public class ClientAdapter extends RecyclerView.Adapter {

    /**
     * Receives openSession calls when a client card or row is tapped.
     */
    private final HomeFragment fragment;
    /**
     * Stored as given and never replaced, so the adapter reflects whatever list this object
     * returns on each access.
     */
    private final Clients clients;
    /**
     * Overwritten by every onCreateViewHolder call and null until the first row is inflated; only
     * its context is read, in showClientDialog.
     */
    private View itemView;

    public ClientAdapter(HomeFragment fragment, Clients clients) {
        this.fragment = fragment;
        this.clients = clients;
    }

    @Override
    public int getItemCount() {
        
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return clients.getClient().size();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder returns a ClientHolder for every view type, so this check passes for
        // each row bound here.
        if (holder instanceof ClientHolder) {
            // Loading is asynchronous; if the logo URL fails to load, the placeholder drawable is
            // shown instead.
            Picasso.get()
                    .load(clients.getClient().get(position).getLogo())
                    .error(R.drawable.ic_channel_placeholder)
                    .into(((ClientHolder) holder).logo);
            ((ClientHolder) holder).nameText.setText(clients.getClient().get(position).getDisplayName());
            // The subtitle is set only when the introduction is non-empty and not the literal text
            // "null". Otherwise the subtitle is cleared.
            if (!TextUtils.isEmpty(clients.getClient().get(position).getIntroduction()) && !clients.getClient().get(position).getIntroduction().equals("null"))
                ((ClientHolder) holder).subtitleText.setText(clients.getClient().get(position).getIntroduction());
            else
                ((ClientHolder) holder).subtitleText.setText("");
            ((ClientHolder) holder).infoLayout.setOnClickListener(view -> {
                // Uses the position passed to this bind, captured in the lambda, and not the
                // holder's position at click time.
                onInfoClick(position, view);
            });
            ((ClientHolder) holder).card.setOnClickListener(view -> {
                // Card taps open the client at the bound position; the row click set in
                // ClientHolder resolves its index at click time instead.
                onClientSelected(position, view);
            });

        }
    }

    private void onInfoClick(int position, View view) {
        showClientDialog(position);
    }

    private void onClientSelected(int position, View view) {
        // Only the client id is passed on; HomeFragment decides how the session or detail screen
        // is opened.
        fragment.openSession(clients.getClient().get(position).getClientId());
    }

    /**
     * The cast requires the last inflated row's context to be a MainActivity; display name and
     * description come from the bound position.
     */
    private void showClientDialog(int position) {
        ((MainActivity) itemView.getContext()).showFragmentIfResumed(new BookmarkRequest().build("2B",clients.getClient().get(position).getDisplayName(),clients.getClient().get(position).getDescription()));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the row is also kept
        // in itemView for the dialog's context.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client, parent, false);
        return new ClientHolder(itemView);
    }

    /**
     * Non-static so the row click handler can reach the adapter's fragment and clients.
     */
    class ClientHolder extends RecyclerView.ViewHolder {
        private final ImageView logo;
        private final TextView nameText;
        private final TextView subtitleText;
        private final RelativeLayout infoLayout;
        private final MaterialCardView card;

        /**
         * Looks up all five views once per holder so binds do not search the view tree again.
         */
        public ClientHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.imvLogo);
            nameText = itemView.findViewById(R.id.txtName);
            subtitleText = itemView.findViewById(R.id.txtSubtitle);
            infoLayout = itemView.findViewById(R.id.rlAbout);
            card = itemView.findViewById(R.id.card);

            // Clicks on the row outside the card and the info area also open the client.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // Reads getLayoutPosition at click time, so the index follows the holder's current
            // place in the layout.
            fragment.openSession(clients.getClient().get(getLayoutPosition()).getClientId());

        }
    }
}
