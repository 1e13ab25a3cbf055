/*
 * Binds a list of Announcements into rows showing category, title, summary, start date and an
 * unread badge, and opens a detail screen when a row is tapped. RecyclerView calls
 * onCreateViewHolder before it binds any row, and that call creates the LocalCacheStore and
 * records the last inflated view. onBindViewHolder and the click handler both rely on those two
 * fields already being set. A tap first marks the item read in the store and then asks the hosting
 * MainActivity to show AnnouncementDetailFragment for it, so the badge state and the detail screen
 * come from the same list entry.
 */
package app.announcement;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.DateUtils;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.Announcements;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept as given. Each position RecyclerView passes indexes straight into
     * it, and each element is cast to Announcements.
     */
    private final List announcements;
    /**
     * Most recently inflated row; only its Context is used, to query read status during binding.
     */
    private View inflatedView;
    private LocalCacheStore readStatusStore;
    /**
     * Per-bind working values, written at the top of onBindViewHolder and read back a few lines
     * later when the row's text is set.
     */
    private String category;
    private String title;
    private String summary;

    public AnnouncementAdapter(List announcements) {
        this.announcements = announcements;
    }

    /**
     * Marks the tapped item read before navigating, so its badge hides the next time the row is
     * bound. The host context must be a MainActivity or the cast fails.
     */
    private void onItemClick(int position, View view) {
        readStatusStore.markNoticeRead(view.getContext(), ((Announcements) announcements.get(position)).getId(), false);
        ((MainActivity) view.getContext()).showFragment(AnnouncementDetailFragment.newInstance((Announcements) announcements.get(position)));
    }

    public int getItemCount() {
        return announcements.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (announcements != null && announcements.get(position) != null) {
            // TextUtils.isEmpty treats null and an empty string alike, so a missing category,
            // title or overview is shown as an empty string.
            if (!TextUtils.isEmpty(((Announcements) announcements.get(position)).getAnnouncementCategory().getTitle())) {
                category = ((Announcements) announcements.get(position)).getAnnouncementCategory().getTitle();
            } else {
                category = "";
            }
            if (!TextUtils.isEmpty(((Announcements) announcements.get(position)).getTitle())) {
                title = ((Announcements) announcements.get(position)).getTitle();
            } else {
                title = "";
            }
            if (!TextUtils.isEmpty(((Announcements) announcements.get(position)).getOverview())) {
                summary = ((Announcements) announcements.get(position)).getOverview();
            } else {
                summary = "";
            }
        }
        if (holder instanceof AnnouncementViewHolder) {
            AnnouncementViewHolder viewHolder = (AnnouncementViewHolder) holder;
            AnnouncementViewHolder.getCategoryView(viewHolder).setText(category);
            AnnouncementViewHolder.getTitleView(viewHolder).setText(title);
            AnnouncementViewHolder.getSummaryView(viewHolder).setText(summary);
            // The row's date is the announcement's start time, formatted by DateUtils.
            AnnouncementViewHolder.getDateView(viewHolder).setText(DateUtils.toDateString(((Announcements) announcements.get(position)).getStartAt()));
            // The badge marks announcements that have not been read yet
            if (readStatusStore.isNoticeRead(inflatedView.getContext(), ((Announcements) announcements.get(position)).getId())) {
                // Read status is looked up by id, the same key onItemClick writes, so a tapped row
                // loses its badge on its next bind.
                AnnouncementViewHolder.getBadgeView(viewHolder).setVisibility(View.GONE);
            } else {
                AnnouncementViewHolder.getBadgeView(viewHolder).setVisibility(View.VISIBLE);
            }
            // The lambda captures the position at bind time. The listener is replaced on every
            // bind, so a recycled row opens the item it was last bound to.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_list, parent, false);
        // A new store is created with each holder and replaces the field; binding and clicks use
        // whichever was made last.
        readStatusStore = new LocalCacheStore();
        return new AnnouncementViewHolder(inflatedView);
    }

    /**
     * Caches the five child views, looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryView;
        private final TextView titleView;
        private final TextView summaryView;
        private final TextView dateView;
        private final View badgeView;

        public AnnouncementViewHolder(View view) {
            super(view);
            categoryView = (TextView) view.findViewById(R.id.category_view);
            titleView = (TextView) view.findViewById(R.id.title_view);
            summaryView = (TextView) view.findViewById(R.id.summary_view);
            dateView = (TextView) view.findViewById(R.id.date_view);
            badgeView = view.findViewById(R.id.badge_view);
        }

        static TextView getCategoryView(AnnouncementViewHolder announcementViewHolder) {
            return announcementViewHolder.categoryView;
        }

        static TextView getSummaryView(AnnouncementViewHolder announcementViewHolder) {
            return announcementViewHolder.summaryView;
        }

        static TextView getDateView(AnnouncementViewHolder announcementViewHolder) {
            return announcementViewHolder.dateView;
        }

        static View getBadgeView(AnnouncementViewHolder announcementViewHolder) {
            return announcementViewHolder.badgeView;
        }

        static TextView getTitleView(AnnouncementViewHolder announcementViewHolder) {
            return announcementViewHolder.titleView;
        }
    }
}
