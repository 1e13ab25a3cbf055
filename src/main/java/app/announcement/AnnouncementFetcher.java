/*
 * Requests the announcement list over Retrofit and reports the outcome to an AnnouncementListener
 * from the enqueue callback. Network failures, non-200 responses and unparseable bodies all report
 * a null list. A parsed list is delivered whole, or narrowed to one entry, depending on the id
 * argument.
 */
package app.announcement;

import android.text.TextUtils;

import app.api.RetrofitProvider;
import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.Announcements;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnnouncementFetcher {
    final AnnouncementListener listener;

    public AnnouncementFetcher(AnnouncementListener listener) {
        this.listener = listener;
    }

    /**
     * The id does not change the request; the full list is always fetched and filtered afterwards.
     */
    public void fetchAnnouncements(String id) {
        RetrofitProvider.create("").create(ApiService.ApiReference.class).getAnnouncement("https://api.example/ear/public/api/mobile/v1/announcements").enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                listener.onAnnouncementsLoaded(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200) {
                        // The body must be a top-level JSON array; anything else throws
                        // JSONException and is reported as null.
                        List announcements = ResponseParser.parseAnnouncements(new JSONArray(((ResponseBody) response.body()).string()));
                        // Without an id the whole list is delivered, otherwise only the matching announcement
                        if (TextUtils.isEmpty(id) || announcements.isEmpty()) {
                            listener.onAnnouncementsLoaded(announcements);
                        } else {
                            // Ids are compared as strings, so id "42" matches an announcement
                            // whose getId() gives 42. The first match wins, and if none matches
                            // neither listener method is called.
                            for (int i = 0; i < announcements.size(); i++) {
                                if (String.valueOf(((Announcements) announcements.get(i)).getId()).equals(id)) {
                                    listener.onAnnouncementSelected((Announcements) announcements.get(i));
                                    return;
                                }
                            }
                        }
                    } else {
                        listener.onAnnouncementsLoaded(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onAnnouncementsLoaded(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onAnnouncementsLoaded(null);
                }
            }
        });
    }
}
