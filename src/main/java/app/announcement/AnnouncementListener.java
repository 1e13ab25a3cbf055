package app.announcement;

import com.galmebex.kotlin.data.Announcements;

import java.util.List;

public interface AnnouncementListener {
    void onAnnouncementSelected(Announcements announcements);

    void onAnnouncementsLoaded(List list);
}
