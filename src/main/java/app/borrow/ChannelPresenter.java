/*
 * Loads a channel's page data through a chain of asynchronous calls. fetchBorrowRecords fetches
 * borrow records when a business user is signed in and then calls fetchClientAssets, which calls
 * fetchChannel whatever the outcome. fetchChannel delivers a cached channel first when it has a
 * published time, then requests the channel from the network and refreshes the cache. The fields
 * channel, borrowRecords and clientAssets are written by these callbacks and read by later steps,
 * so the chain's order decides what the view receives. Borrowing and returning are separate single
 * requests, reported through onBorrowResult and onReturnResult.
 */
package app.borrow;

import android.content.Context;
import android.util.ArrayMap;

import app.api.RetrofitProvider;
import app.common.DateUtils;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.ClientAssets;
import com.galmebex.mobile.member.task.GetIpLocationTask;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelPresenter {
    private BorrowRecords borrowRecords = new BorrowRecords();
    private Channel channel;
    private ClientAssets clientAssets;
    private final ChannelCallback view;
    private final LocalCacheStore storage;
    private final SettingsStore locationStore;

    /**
     * Set once a cached channel has been delivered; the network callbacks then skip notifying the
     * view. Nothing here resets it, so after one cached delivery, later fetches on the same
     * presenter only refresh the field and the cache.
     */
    boolean handled = false;

    public ChannelPresenter(Context context, ChannelCallback view) {
        this.view = view;
        this.channel = new Channel();
        storage = new LocalCacheStore();
        locationStore = new SettingsStore(context);
    }

    /**
     * Parses a JSON object and returns true when its "code" string equals any of the channel's
     * nation codes, for example when it matches the second of two codes. Malformed JSON or a
     * missing "code" gives false.
     */
    private boolean matchesRegionCode(String stringToParse) {
        try {
            JSONObject json = new JSONObject(stringToParse);

            for (int i = 0; i < channel.getSalesRegion().getNationCodes().size(); i++) {
                if (channel.getSalesRegion().getNationCodes().get(i).equals(json.getString("code"))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void checkRegionAccess(Context context) {
        String countryCodeResult;

        // A first nation code of "All" marks the channel as available everywhere, without any
        // lookup.
        if (channel.getSalesRegion().getNationCodes().get(0).equals("All")) {
            // available for every region, will bypass the region matching check
            channel.setInSalesRegion(true);
            return;
        }

        // see if we can reuse cached country code
        long lastTS = locationStore.getLocationRetrieveTime();
        // A stored location is reused only when a retrieve time has been recorded and it is no
        // more than a day old.
        if (lastTS > 0 && !DateUtils.isOlderThanOneDay(lastTS)) {
            countryCodeResult = locationStore.getLocationData();

            channel.setInSalesRegion(matchesRegionCode(countryCodeResult));
            return;
        }

        try {
            // Waits on get() for the IP lookup result. On failure or interruption the method
            // returns without calling setInSalesRegion, so the channel keeps its previous flag.
            countryCodeResult = new GetIpLocationTask(context).execute().get();
            locationStore.setLocationData(countryCodeResult);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return;
        }

        channel.setInSalesRegion(matchesRegionCode(countryCodeResult));
    }

    /**
     * Returns an empty string, which fetchChannel passes as the token to getProduct.
     */
    public String getAuthToken() {
        return "";
    }

    /**
     * Note the argument order: channelId comes before clientId here, but after it in
     * fetchBorrowRecords.
     */
    public void fetchClientAssets(Context context, String channelId, String clientId, String homeType) {
       ApiService.ApiReference service = RetrofitProvider.create("").create(ApiService.ApiReference.class);

       String query = "https://library.example/libService/app/client_assets/{client_id}/{channel_id}"
                .replace("{client_id}", clientId)
                .replace("{channel_id}", channelId);
       service.getBorrowNum(query).enqueue(new Callback() {
           @Override
           public void onResponse(Call call, Response response) {
               if (response.code() == 200) {
                   try {
                       JSONObject json = new JSONObject(((ResponseBody) response.body()).string());
                       // Missing count fields default to 0 through optInt. The id is fixed at 0,
                       // and the channel id must parse as an integer.
                       clientAssets = new ClientAssets(
                               //id
                               0,
                               //channel id
                               Integer.parseInt(channelId),
                               //total_copy
                               json.optInt("total_copy"),
                               //borrow_records_count
                               json.optInt("borrow_records_count"));

                   } catch (IOException | JSONException e) {
                       // A read or parse error leaves clientAssets at its previous value. A
                       // non-200 status or a transport failure clears it instead.
                       e.printStackTrace();
                   }
               }
               else {
                   clientAssets = null;
               }

               // The chain continues to the channel request whether or not assets were obtained.
               fetchChannel(context, channelId, homeType);
           }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                clientAssets = null;
                fetchChannel(context, channelId, homeType);
            }
        });
    }

    public void fetchBorrowRecords(Context context, String clientId, String channelId, String installationId, String homeType) {
        // Borrow records are loaded only for a signed-in business user; otherwise the chain skips
        // straight to the client assets.
        if (JinFMApplication.getBusinessUser() != null) {
            try {
                if (borrowRecords != null) {
                    borrowRecords = null;
                }

                // Cached records are used first. If loading throws, borrowRecords stays null
                // because it was cleared just before.
                borrowRecords = storage.loadBorrowRecords(context, homeType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApiService.ApiReference service = RetrofitProvider.create("").create(
                    ApiService.ApiReference.class);
            String query = "https://library.example/libService/app/borrow_records";
            // The records request carries the business user's ID token as a bearer token.
            service.getBorrowRecords(query, "Bearer " + JinFMApplication.getBusinessUser().getIdToken()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable throwable) {
                    fetchClientAssets(context, channelId, clientId, homeType);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.code() == 200) {
                        try {
                            JSONArray array = new JSONArray(((ResponseBody) response.body()).string());

                            if (borrowRecords != null) {
                                borrowRecords = null;
                            }

                            // A successful response replaces the records in memory and saves the
                            // raw array for the next load; a non-200 status keeps the cached
                            // records.
                            borrowRecords = ResponseParser.parseBorrowRecords(context, array);
                            storage.saveBorrowRecord(array.toString(), homeType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    fetchClientAssets(context, channelId, clientId, homeType);
                }
            });
        } else {
            fetchClientAssets(context, channelId, clientId, homeType);
        }
    }

    public void fetchChannel(Context context, String channelId, String homeType) {
        try {
            String result = storage.loadProductCache(context, String.valueOf(channelId));

            if (result != null && !result.isEmpty()) {
                // A cached string prefixed with "null" has those four characters stripped, so
                // "null{...}" becomes "{...}" before parsing.
                if (result.startsWith("null")) {
                    result = result.substring(4);
                }
                JSONObject json = new JSONObject(result);

                channel = ResponseParser.parseChannel(context, json, homeType, clientAssets, null);
                channel.getPublishedTime();
                // Only a cached channel with a non-empty published time is treated as usable and
                // delivered.
                if (!channel.getPublishedTime().isEmpty()) {
                    handled = true;
                    // The home type picks the delivery. Exactly "2C" runs the region check before
                    // onChannelReady, any type containing "2P" goes straight to onChannelReady,
                    // and every other type gets a tracking home type and the full onDataLoaded
                    // set.
                    if (homeType.equals("2C")) {
                        checkRegionAccess(context);
                        view.onChannelReady(channel);
                    } else if (homeType.contains("2P")) {
                        view.onChannelReady(channel);
                    } else {
                        channel.setHomeType(JinFMApplication.buildTrackingKey(""));
                        view.onDataLoaded(channel, borrowRecords, clientAssets);
                    }
                }
            }
        } catch (Exception e) {
            // A broken cache entry is only logged; the network request still follows.
            e.printStackTrace();
        }

        ApiService.ApiReference service = RetrofitProvider.create("").create(ApiService.ApiReference.class);
        String query = "https://media.example/ear/public/api/mobile/v2/channels/{channel_id}"
                .replace("{channel_id}", String.valueOf(channelId));
        service.getProduct(query, getAuthToken()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                // Failures reach the view only when no cached channel was delivered, and the null
                // arguments follow the same home-type split as a success.
                if (!handled) {
                    if (homeType.equals("2C") || homeType.contains("2P")) {
                        view.onChannelReady(null);
                    } else {
                        view.onDataLoaded(null, null, null);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    try {
                        JSONObject fresh = new JSONObject(((ResponseBody) response.body()).string());

                        // channel is refreshed even when handled is true, so later reads see the
                        // network version.
                        channel = ResponseParser.parseChannel(context, fresh, homeType, clientAssets, null);

                        if (!handled) {
                            if (homeType.equals("2C")) {
                                checkRegionAccess(context);
                                view.onChannelReady(channel);
                            } else if (homeType.contains("2P")) {
                                view.onChannelReady(channel);
                            } else {
                                channel.setHomeType(JinFMApplication.buildTrackingKey(""));
                                view.onDataLoaded(channel, borrowRecords, clientAssets);
                            }
                        }

                        // The fresh response is cached after delivery, so the next fetchChannel
                        // can serve it at once.
                        storage.saveProductCache(context, fresh.toString(), String.valueOf(channelId));
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (!handled) {
                            if (homeType.equals("2C") || homeType.contains("2P")) {
                                view.onChannelReady(null);
                            } else {
                                view.onDataLoaded(null, null, null);
                            }
                        }
                    }
                } else {
                    if (!handled) {
                        if (homeType.equals("2C") || homeType.contains("2P")) {
                            view.onChannelReady(null);
                        } else {
                            view.onDataLoaded(null, null, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs the user out, then deletes the borrow record cache under the key built by
     * buildTrackingKey("").
     */
    public void clearLocalCache() {
        JinFMApplication.logOut();
        storage.deleteBorrowRecord(JinFMApplication.buildTrackingKey(""));
    }

    public void returnBorrow(Context context, int borrowRecordId, String installationId) {
        ApiService.ApiReference service = RetrofitProvider.create("").create(ApiService.ApiReference.class);
        String query = "https://library.example/libService/app/borrow_records/{client_borrow_id}".replace("{client_borrow_id}", String.valueOf(borrowRecordId));
        service.patchBorrowReturn(query, "Bearer " + JinFMApplication.getBusinessUser().getIdToken()).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only an HTTP 200 counts as a successful return; any other status or a
                        // transport failure reports false.
                        view.onReturnResult(response.code() == 200);
                    }

                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        view.onReturnResult(false);
                    }
                });
    }

    public void borrowChannel(String channelId) {
        // Sent as the JSON body {"channelId": channelId}.
        Map map = new ArrayMap();
        map.put("channelId", channelId);

        ApiService.ApiReference service = RetrofitProvider.create(""
        ).create(ApiService.ApiReference.class);

        String query = "https://library.example/libService/app/borrow_records";
        // onBorrowResult receives the raw HTTP status code, or -1 when the request fails without a
        // response.
        service.postBorrowRecords(query,
                        "Bearer " + JinFMApplication.getBusinessUser().getIdToken(),
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                new JSONObject(map).toString()))
                .enqueue(new retrofit2.Callback() {
                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        view.onBorrowResult(-1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        view.onBorrowResult(response.code());
                    }
                });
    }
}
