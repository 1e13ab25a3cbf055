package app.borrow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.StubServer;
import testsupport.StandIn;

/** Issue 8 job 1: the channel page opened from MainActivity.openChannel loads the product from the server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @Test
    public void openChannelShowsTheProductOfTheServer() throws Exception {
        StubServer server = StandIn.server();
        server.put("media.example/ear/public/api/mobile/v2/channels/321",
                "{\"id\":321,\"title\":\"測試頻道\",\"products\":[],\"category\":{\"id\":3,\"title\":\"商業\"},"
                        + "\"sales_region\":{\"id\":1,\"description\":\"全球\",\"nation_codes\":[\"All\"]}}");
        server.clearRequests();
        MainActivity activity = MainHost.start();

        activity.openChannel("2C", "321", 0);

        assertTrue(MainHost.idleUntil(() -> {
            ChannelFragment f = (ChannelFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getName());
            if (f == null || f.getView() == null) return false;
            TextView name = f.getView().findViewById(R.id.name_text);
            return name != null && name.getText().toString().contains("測試頻道");
        }, 10000));
        assertTrue(server.requests().stream().anyMatch(r -> r.method().equals("GET")
                && r.host().equals("media.example") && r.path().equals("/ear/public/api/mobile/v2/channels/321")));
    }

}
