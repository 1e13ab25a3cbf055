/*
 * Callbacks for fetch results: one matched announcement, or a list that may be null.
 */
package app.announcement;

import com.galmebex.kotlin.data.Announcements;

import java.util.List;

public interface AnnouncementListener {
    void onAnnouncementSelected(Announcements announcement);

    void onAnnouncementsLoaded(List announcements);
}
