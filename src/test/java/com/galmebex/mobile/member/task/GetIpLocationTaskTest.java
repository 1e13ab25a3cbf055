/*
 * Checks ChannelPresenter.checkRegionAccess against the stub geo service. A channel whose sales
 * region lists TW and HK is marked in-region when the service answers TW. The GET is signed with
 * AWS SigV4 query parameters scoped to ap-northeast-1 execute-api, and a second check reuses the
 * stored answer without a new request. The channel is parsed with Moshi and placed in the
 * presenter's private field by reflection.
 */
package com.galmebex.mobile.member.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmebex.kotlin.data.Channel;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.borrow.ChannelPresenter;
import stubserver.StubServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GetIpLocationTaskTest {

    @Test
    public void regionCheckAsksTheGeoServiceOnceADay() throws Exception {
        StubServer server = StandIn.server();
        server.clearRequests();
        server.put("geo.example/auth-location/", "{\"code\":\"TW\"}");
        Context context = RuntimeEnvironment.getApplication();
        Channel channel = new Moshi.Builder().build().adapter(Channel.class)
                .fromJson("{\"id\":5,\"sales_region\":{\"id\":1,\"description\":\"台港\",\"nation_codes\":[\"TW\",\"HK\"]}}");
        ChannelPresenter presenter = new ChannelPresenter(context, null);
        // The channel is injected by reflection because the test builds it from JSON itself;
        // getDeclaredField throws if the field is renamed.
        Field field = ChannelPresenter.class.getDeclaredField("channel");
        field.setAccessible(true);
        field.set(presenter, channel);

        presenter.checkRegionAccess(context);
        assertEquals(Boolean.TRUE, channel.isInSalesRegion());
        StubServer.Request get = server.requests().stream()
                .filter(r -> r.host().startsWith("geo.example")).findFirst().get();
        assertEquals("GET", get.method());
        // X-Amz-Signature and X-Amz-Credential in the query mean the request is presigned; the
        // credential scope is URL-encoded, so its slashes appear as %2F.
        assertTrue(get.query(), get.query().contains("X-Amz-Signature=") && get.query().contains("X-Amz-Credential="));
        assertTrue(get.query().contains("%2Fap-northeast-1%2Fexecute-api%2Faws4_request"));

        // within a day the stored answer is used: no second request, even though the service now says JP
        server.put("geo.example/auth-location/", "{\"code\":\"JP\"}");
        // Resetting the flag to false shows that the second call sets it true again from the
        // stored TW answer, instead of merely leaving it unchanged.
        channel.setInSalesRegion(false);
        presenter.checkRegionAccess(context);
        assertEquals(Boolean.TRUE, channel.isInSalesRegion());
        assertEquals(1, server.requests().stream().filter(r -> r.host().startsWith("geo.example")).count());
    }
}
