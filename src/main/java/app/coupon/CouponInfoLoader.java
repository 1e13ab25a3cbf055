/*
 * Fetches gift details for one coupon number over HTTP, parses the first element of the JSON array
 * reply into a CouponInfo, and hands it to a CouponCallback. The request is queued asynchronously.
 * Each outcome (network failure, non-200 status, parse error or success) calls the callback once,
 * with null for every case except success.
 */
package app.coupon;

import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.model.CouponInfo;

import app.api.RetrofitProvider;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponInfoLoader {
    private final CouponCallback callback;

    public CouponInfoLoader(CouponCallback couponCallback) {
        this.callback = couponCallback;
    }

    /**
     * Missing numeric fields become 0 through optInt, and missing or JSON-null strings become null
     * through isNull. The channel and its author object are required: if either is absent,
     * getJSONObject throws, the exception is caught and the whole result is null.
     */
    private CouponInfo toCouponInfo(JSONObject json) {
        try {
            CouponInfo couponInfo = new CouponInfo();
            couponInfo.setId(json.optInt("id"));
            couponInfo.setType(json.optInt("type"));
            couponInfo.setSerialNumber(json.optString("number"));
            couponInfo.setEnterDate(json.isNull("enter_date") ? null : json.optString("enter_date"));
            couponInfo.setExchange(json.optBoolean("isExchange"));
            couponInfo.setStartTime(json.isNull("coupon_start") ? null : json.optString("coupon_start"));
            couponInfo.setEndTime(json.isNull("coupon_end") ? null : json.optString("coupon_end"));
            couponInfo.setExtensionTime(json.isNull("coupon_extension") ? null : json.optString("coupon_extension"));
            couponInfo.setChannelId(json.getJSONObject("channel").optInt("id"));
            couponInfo.setChannelTitle(json.getJSONObject("channel").isNull("title") ? null : json.getJSONObject("channel").optString("title"));
            couponInfo.setChannelTitleCN(json.getJSONObject("channel").isNull("titleCN") ? null : json.getJSONObject("channel").optString("titleCN"));
            couponInfo.setChannelImgCover(json.getJSONObject("channel").isNull("imgCover") ? null : json.getJSONObject("channel").optString("imgCover"));
            couponInfo.setAuthorId(json.getJSONObject("channel").getJSONObject("author").optInt("id"));
            couponInfo.setAuthorTitle(json.getJSONObject("channel").getJSONObject("author").isNull("title") ? null : json.getJSONObject("channel").getJSONObject("author").optString("title"));
            couponInfo.setAuthorTitleCN(json.getJSONObject("channel").getJSONObject("author").isNull("titleCN") ? null : json.getJSONObject("channel").getJSONObject("author").optString("titleCN"));

            // The gift and receive customers are optional. The has and isNull checks leave them
            // unset when absent or null; within them, id and account fall back to empty strings.
            if (json.has("gift_customer") && !json.isNull("gift_customer")) {
                couponInfo.setGiftCustomer(new CouponInfo.GiftCustomer(
                        json.getJSONObject("gift_customer").optString("id"),
                        json.getJSONObject("gift_customer").optString("account"),
                        json.getJSONObject("gift_customer").isNull("nickname") ? null : json.getJSONObject("gift_customer").optString("nickname"),
                        json.getJSONObject("gift_customer").isNull("message") ? null : json.getJSONObject("gift_customer").optString("message")));
            }

            if (json.has("receive_customer") && !json.isNull("receive_customer")) {
                couponInfo.setReceiveCustomer(new CouponInfo.ReceiveCustomer(
                        json.getJSONObject("receive_customer").optString("id"),
                        json.getJSONObject("receive_customer").optString("account"),
                        json.getJSONObject("receive_customer").isNull("nickname") ? null : json.getJSONObject("receive_customer").optString("nickname"),
                        json.getJSONObject("receive_customer").isNull("message") ? null : json.getJSONObject("receive_customer").optString("message")));
            }

            return couponInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the number wrapped in a one-element JSON array, for example ["A1"], with the current
     * user's id token as a bearer header. A signed-in user is needed because the token is read
     * directly.
     */
    public void fetchCouponInfo(String couponNum) {
        JSONArray array = new JSONArray();
        array.put(couponNum);
        RetrofitProvider.create("").create(ApiService.ApiReference.class).getCouponInfo("https://prod.api.example/ear/public/api/mobile/v1/coupons/info", "Bearer " + JinFMApplication.getCurrentUser().getIdToken(), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), array.toString())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                callback.onCouponResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only status 200 is parsed. Every other status, including other 2xx codes, yields
                // null.
                if (response.code() == 200) {
                    try {
                        // The body is read as a JSON array and only element 0 is used. An empty
                        // array or a null body throws inside the try, which yields null.
                        JSONArray array = new JSONArray(((ResponseBody) response.body()).string());
                        callback.onCouponResult(toCouponInfo(array.getJSONObject(0)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onCouponResult(null);
                    }
                } else {
                    callback.onCouponResult(null);
                }
            }
        });
    }
}
