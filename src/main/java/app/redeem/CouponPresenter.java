/*
 * Loads coupons over Retrofit, turns the JSON array into Coupon objects and reports them to the
 * OnChannelsUpdateListener given to the constructor. A success is reported as 200 with a list. A
 * network failure, a code other than 200, a read error, or a channel request without an id token
 * is reported as 0 with a null list. fetchCouponsAsync runs a CouponPatchTask for one serial
 * number and passes its code and coupon to the OnChannelClickListener set through setListener.
 */
package app.redeem;

import app.api.CouponPatchTask;
import app.api.RetrofitProvider;
import app.coupon2.Coupon;
import app.coupon2.ChannelType;
import app.coupon2.CouponReceiveCustomer;
import app.coupon2.CouponStatusFactory;
import app.coupon2.CouponType;
import app.coupon2.GiftCustomer;

import android.os.AsyncTask;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.kotlin.data.Author;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.ConsumeProduct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponPresenter {
    private OnChannelClickListener listener;
    private OnChannelsUpdateListener callback;

    public CouponPresenter() {}

    /**
     * A JSONException stops the loop and returns whatever was collected so far, which may be an
     * empty list. With channelId 7, coupons whose channel id is -1 or 7 are kept, and those with
     * another id or no channel are dropped.
     */
    private List parseCouponArray(String response, int channelId) {
        ArrayList coupons = new ArrayList();
        try {
            JSONArray couponArray = new JSONArray(response);
            for (int i = 0; i < couponArray.length(); i++) {
                Coupon coupon = parseCoupon(couponArray.getJSONObject(i));
                // With a channel id, keep only coupons valid for every channel (-1) or for that channel
                if (coupon != null && channelId != -1) {
                    if (coupon.getChannel() != null && (coupon.getChannel().getId() == -1 || coupon.getChannel().getId() == channelId)) {
                        coupons.add(coupon);
                    }
                } else if (channelId == -1) {
                    coupons.add(coupon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coupons;
    }

    /**
     * Any exception makes the whole coupon null. For example, getJSONObject throws when a non-null
     * channel has no "author" object. isNull is true for both a missing key and a JSON null, so
     * those date and message fields become Java null rather than "".
     */
    private Coupon parseCoupon(JSONObject couponObject) {
        try {
            ConsumeProduct consumeProduct = null;
            // The consume product is built first because both the Coupon and its status use it.
            if (!couponObject.isNull("point_consume")) {
                consumeProduct = new ConsumeProduct(couponObject.getJSONObject("point_consume").optString("id"),
                        couponObject.getJSONObject("point_consume").optString("created_at"),
                        couponObject.getJSONObject("point_consume").isNull("channel") ?
                                null :
                                new Channel(couponObject.getJSONObject("point_consume").getJSONObject("channel").optInt("id"),
                                        couponObject.getJSONObject("point_consume").getJSONObject("channel").optString("title", ""),
                                        couponObject.getJSONObject("point_consume").getJSONObject("channel").optString("imgCover", ""),
                                        new Author(
                                                couponObject.getJSONObject("point_consume").getJSONObject("channel").getJSONObject("author").optInt("id"),
                                                couponObject.getJSONObject("point_consume").getJSONObject("channel").getJSONObject("author").optString("title")
                                        )));
            }
            // Missing points and coupon_channel_type default to -1, and a missing
            // is_break_lowest_price defaults to false.
            return new Coupon(couponObject.optInt("id"),
                    CouponType.from(couponObject.optInt("type")),
                    couponObject.optString("number", ""),
                    couponObject.optString("title", ""),
                    couponObject.optInt("points", -1),
                    ChannelType.from(couponObject.optInt("coupon_channel_type", -1)),
                    couponObject.optBoolean("is_break_lowest_price", false),
                    couponObject.isNull("enter_date") ? null : couponObject.optString("enter_date", ""),
                    couponObject.isNull("coupon_start") ? null : couponObject.optString("coupon_start", ""),
                    couponObject.isNull("coupon_end") ? null : couponObject.optString("coupon_end", ""),
                    couponObject.isNull("coupon_extension") ? null : couponObject.optString("coupon_extension", ""),
                    couponObject.isNull("channel") ? null :
                            new Channel(couponObject.getJSONObject("channel").optInt("id"),
                                    couponObject.getJSONObject("channel").optString("title", ""),
                                    couponObject.getJSONObject("channel").optString("imgCover", ""),
                                    new Author(
                                            couponObject.getJSONObject("channel").getJSONObject("author").optInt("id"),
                                            couponObject.getJSONObject("channel").getJSONObject("author").optString("title")
                                    )),
                    couponObject.isNull("gift_customer") ? null :
                            new GiftCustomer(couponObject.getJSONObject("gift_customer").optString("id"),
                                    couponObject.getJSONObject("gift_customer").optString("account", ""),
                                    couponObject.getJSONObject("gift_customer").isNull("nickname") ? null : couponObject.getJSONObject("gift_customer").optString("nickname", ""),
                                    (couponObject.getJSONObject("gift_customer").isNull("message")) ? null : couponObject.getJSONObject("gift_customer").optString("message", "")),
                    couponObject.isNull("receive_customer") ? null :
                            new CouponReceiveCustomer(couponObject.getJSONObject("receive_customer").optString("id"),
                                    couponObject.getJSONObject("receive_customer").optString("account", ""),
                                    couponObject.getJSONObject("receive_customer").isNull("nickname") ? null : couponObject.getJSONObject("receive_customer").optString("nickname", ""),
                                    (couponObject.getJSONObject("receive_customer").isNull("message")) ? null : couponObject.getJSONObject("receive_customer").optString("message", "")),
                    consumeProduct,
                    CouponStatusFactory.create(consumeProduct,
                            couponObject.isNull("coupon_extension") ? null : couponObject.optString("coupon_extension", ""),
                            couponObject.isNull("coupon_end") ? null : couponObject.optString("coupon_end", "")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void notifyCouponResult(int code, Coupon coupon) {
        listener.onChannelClick(code, coupon);
    }

    /**
     * The patch task runs on AsyncTask's shared thread pool, so several redeem calls can run at
     * once. Each one reports through notifyCouponResult.
     */
    public void fetchCouponsAsync(int code, String serialNumber) {
        new CouponPatchTask(JinFMApplication.getCurrentUser().getIdToken(), serialNumber)
                .setCallback(this::notifyCouponResult).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A positive id uses the channel endpoint; 0 and negative ids, such as the -1 sent by the tab
     * modes, take the unfiltered request.
     */
    public void fetchCoupons(int channelId) {

        ApiService.ApiReference apiReference =
                RetrofitProvider.create("").create(ApiService.ApiReference.class);

        if (channelId > 0) {
            // The token is checked before any request here, so a missing token returns the failure
            // result at once.
            if (JinFMApplication.getCurrentUser().getIdToken() == null) {
                callback.onChannelsUpdated(0, null);
                return;
            }


            // The channel id goes to the server, and parseCouponArray filters by the same id again
            // on the client.
            apiReference.getCouponWithChannelId(
                    "https://prod.service.example/ear/public/api/mobile/v1/coupons",
                    JinFMApplication.getCurrentUser().getIdToken(),
                    channelId).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable e) {
                    callback.onChannelsUpdated(0, null);
                }

                @Override
                public void onResponse(Call call, Response response) {

                    try {
                        // Only exactly 200 is parsed; any other status is reported as 0 with a
                        // null list.
                        if (response.code() == 200) {
                            callback.onChannelsUpdated(response.code(), parseCouponArray(((ResponseBody) response.body()).string(), channelId));
                        } else {
                            callback.onChannelsUpdated(0, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onChannelsUpdated(0, null);
                    }
                }
            });


        } else {
            // This request does not check the id token first.
            apiReference.getCoupon("https://prod.service.example/ear/public/api/mobile/v1/coupons", JinFMApplication.getCurrentUser().getIdToken()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable e) {
                    callback.onChannelsUpdated(0, null);
                }

                @Override
                public void onResponse(Call call, Response response) {

                    try {
                        if (response.code() == 200) {
                            callback.onChannelsUpdated(response.code(), parseCouponArray(((ResponseBody) response.body()).string(), -1));
                        } else {
                            callback.onChannelsUpdated(0, null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onChannelsUpdated(0, null);
                    }
                }
            });
        }
    }

    public void setListener(OnChannelClickListener onChannelClickListener) {
        listener = onChannelClickListener;
    }

    /**
     * The fragment uses this constructor, so callback is set before it calls fetchCoupons.
     */
    public CouponPresenter(OnChannelsUpdateListener onChannelsUpdateListener) {
        callback = onChannelsUpdateListener;
    }
}
