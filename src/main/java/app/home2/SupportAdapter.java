/*
 * Outer adapter for the home list, always with two rows. Row 0 holds a nested RecyclerView backed
 * by a new ClientAdapter over all clients. Row 1 is a feedback footer whose height grows to fill
 * the list space left below the client cards, using HomeFragment.getListHeight. The footer's link
 * builds an email intent. Context for the footer's sizing, its email and the nested layout manager
 * comes from lastCreatedRow, which onCreateViewHolder sets.
 */
package app.home2;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.kotlin.data.Clients;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SupportAdapter extends RecyclerView.Adapter {
    /**
     * View type for the nested client list row; being a final int with a literal value lets it
     * serve as a switch case label.
     */
    private final int typeFirst = 0;

    class FeedbackHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        /**
         * Read from the inflated layout params when the holder is created, so later binds stretch
         * from the original height and not from an already stretched one.
         */
        private final int baseHeight;
        public FeedbackHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            baseHeight = container.getLayoutParams().height;
            // The footer's feedback text starts the email flow.
            itemView.findViewById(R.id.txtFeedback).setOnClickListener(this::onFeedbackClick);
        }

        private void onFeedbackClick(View view){
            sendFeedbackEmail();

        }
    }

    /**
     * Reads its context from lastCreatedRow, so at least one row must have been created before the
     * feedback link is tapped. The subject carries a 14-digit yyyyMMddHHmmss timestamp.
     */
    private void sendFeedbackEmail() {
        String feedbackEmail = lastCreatedRow.getContext().getResources().getString(R.string.borrow_list_feedback_email);
        // A fixed locale keeps the formatted date independent of the device's locale settings.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        // Sending with a mailto: selector limits the apps that can handle the intent to email
        // clients.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, lastCreatedRow.getContext().getResources().getString(R.string.feedback_email_subject, dateFormat.format(new Date())));
        intent.putExtra(Intent.EXTRA_TEXT, lastCreatedRow.getContext().getString(R.string.feedback_email_content));
        // A null result means no installed app can handle the email intent.
        if (intent.resolveActivity(lastCreatedRow.getContext().getPackageManager()) != null) {
            lastCreatedRow.getContext().startActivity(intent);
        } else {
            // No mail app available: open the Gmail store page instead
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));
            lastCreatedRow.getContext().startActivity(marketIntent);
        }
    }

    /**
     * Static because it holds only the nested RecyclerView and never touches adapter state.
     */
    static class NestedListHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;

        public NestedListHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.support_nested_rv);
        }
    }

    /**
     * View type for the feedback footer row.
     */
    private final int typeLast = 1;
    private final HomeFragment fragment;
    private final Clients clients;
    /**
     * Assigned on every inflate and read for context in binding and in the email flow.
     */
    private View lastCreatedRow;

    public SupportAdapter(HomeFragment fragment, Clients clients) {
        this.fragment = fragment;
        this.clients = clients;
    }

    @Override
    public int getItemCount() {
        // There are always exactly two rows, whatever the client count; HomeFragment only installs
        // this adapter for a non-empty list.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the nested list; every other position, in practice only 1, is the footer.
        if (position == 0) {
            return typeFirst;
        } else {
            return typeLast;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NestedListHolder) {
            NestedListHolder nestedHolder = (NestedListHolder) holder;
            // Each bind of row 0 installs a new ClientAdapter, so rebinding rebuilds the nested
            // list from the current clients.
            nestedHolder.recyclerView.setLayoutManager(new LinearLayoutManager(lastCreatedRow.getContext()));
            nestedHolder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            ClientAdapter adapter = new ClientAdapter(fragment, clients);
            nestedHolder.recyclerView.setAdapter(adapter);
        } else if (holder instanceof FeedbackHolder) {
            // The footer is always at position 1, which equals getItemCount() minus one, so this
            // check holds for it.
            if (position == this.getItemCount() - 1) {
                FeedbackHolder feedbackHolder = (FeedbackHolder) holder;
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) feedbackHolder.container.getLayoutParams();
                // Density is px per dp. For example, a 1920 px list, a 300 px container, 3 clients
                // and density 3 give 1920 - 300 - 972 = 648 px, which is added to the inflated height.
                float density = lastCreatedRow.getContext().getResources().getDisplayMetrics().density;
                // Stretch the footer over the space left below the client items (108 dp each)
                int freeSpacePx = (int) (fragment.getListHeight() - feedbackHolder.baseHeight - clients.getClient().size() * 108 * density);
                // When the free space is zero or negative, for example with more clients than fit,
                // the footer keeps its inflated height.
                marginLayoutParams.height = freeSpacePx > 0 ? feedbackHolder.baseHeight + freeSpacePx : feedbackHolder.baseHeight;
                // Applying the params again makes the footer lay out at its new height.
                feedbackHolder.container.setLayoutParams(marginLayoutParams);

            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // lastCreatedRow is overwritten on every inflate, so it refers to the last row created.
        // Only its context is used.
        switch (viewType) {
            case typeFirst:
                lastCreatedRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lay_clients_list, parent, false);
                return new NestedListHolder(lastCreatedRow);
            case typeLast:
                lastCreatedRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_feedback, parent, false);
                return new FeedbackHolder(lastCreatedRow);
            default:
                // getItemViewType returns only 0 or 1, so this branch is reached only for a view
                // type from elsewhere.
                throw new IllegalStateException("Unexpected value: " + viewType);
        }

    }
}
