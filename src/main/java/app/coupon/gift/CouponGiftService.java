/*
 * Calls the coupon REST endpoints and builds a QR bitmap and a share intent for gift coupons. Each
 * request is sent through Retrofit with an empty base and a full URL, a bearer token from the
 * current user and a UTF-8 JSON body, and is enqueued asynchronously. Results reach the caller
 * through two callbacks: fetchCouponInfo reports to the CouponCallback set via setCouponCallback,
 * while sendGiftMessage and receiveGift report to the ResultCallback given to the constructor.
 * createQrCode and shareGift make no request and return or act at once.
 */
package app.coupon.gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.api.RetrofitProvider;
import camera.QrCodeWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.galmebex.jinfm.ApiService;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.CouponInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponGiftService {
    /**
     * Set only by the one-argument constructor; sendGiftMessage and receiveGift call it without a
     * null check, so they need that constructor.
     */
    private ResultCallback resultCallback;
    /**
     * Set only through setCouponCallback, which must be done before fetchCouponInfo completes,
     * since every outcome there calls it.
     */
    private CouponCallback couponCallback;

    public CouponGiftService() {
    }

    public CouponGiftService(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    // Returns null when a required nested object is missing
    private CouponInfo parseCoupon(JSONObject object) {
        CouponInfo cp = null;
        try {
            // optInt, optString and optBoolean fall back to 0, empty text or false for absent
            // keys, and the isNull checks turn absent or JSON-null values into Java null.
            // getJSONObject on channel and author instead throws, which lands in the catch below.
            cp = new CouponInfo();
            cp.setId(object.optInt("id"));
            cp.setType(object.optInt("type"));
            cp.setSerialNumber(object.optString("number"));
            cp.setEnterDate(object.isNull("enter_date") ? null : object.optString("enter_date"));
            cp.setExchange(object.optBoolean("isExchange"));
            cp.setStartTime(object.isNull("coupon_start") ? null : object.optString("coupon_start"));
            cp.setEndTime(object.isNull("coupon_end") ? null : object.optString("coupon_end"));
            cp.setExtensionTime(object.isNull("coupon_extension") ? null : object.optString("coupon_extension"));

            cp.setChannelId(object.getJSONObject("channel").optInt("id"));
            cp.setChannelTitle(object.getJSONObject("channel").isNull("title") ? null : object.getJSONObject("channel").optString("title"));
            cp.setChannelTitleCN(object.getJSONObject("channel").isNull("titleCN") ? null : object.getJSONObject("channel").optString("titleCN"));
            cp.setChannelImgCover(object.getJSONObject("channel").isNull("imgCover") ? null : object.getJSONObject("channel").optString("imgCover"));

            cp.setAuthorId(object.getJSONObject("channel").getJSONObject("author").optInt("id"));
            cp.setAuthorTitle(object.getJSONObject("channel").getJSONObject("author").isNull("title") ? null : object.getJSONObject("channel").getJSONObject("author").optString("title"));
            cp.setAuthorTitleCN(object.getJSONObject("channel").getJSONObject("author").isNull("titleCN") ? null : object.getJSONObject("channel").getJSONObject("author").optString("titleCN"));

            // gift_customer and receive_customer are optional: when absent or null the field stays
            // unset and the parse still succeeds.
            if (object.has("gift_customer") && !object.isNull("gift_customer")) {
                cp.setGiftCustomer(new CouponInfo.GiftCustomer(object.getJSONObject("gift_customer").optString("id"),
                        object.getJSONObject("gift_customer").optString("account"),
                        object.getJSONObject("gift_customer").isNull("nickname") ? null : object.getJSONObject("gift_customer").optString("nickname"),
                        object.getJSONObject("gift_customer").isNull("message") ? null : object.getJSONObject("gift_customer").optString("message")));
            }
            if (object.has("receive_customer") && !object.isNull("receive_customer")) {
                cp.setReceiveCustomer(new CouponInfo.ReceiveCustomer(object.getJSONObject("receive_customer").optString("id"),
                        object.getJSONObject("receive_customer").optString("account"),
                        object.getJSONObject("receive_customer").isNull("nickname") ? null : object.getJSONObject("receive_customer").optString("nickname"),
                        object.getJSONObject("receive_customer").isNull("message") ? null : object.getJSONObject("receive_customer").optString("message")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cp = null;
        }
        return cp;
    }

    /**
     * Encodes the share link for this number, formatted through the coupon_qr_code string, as a
     * square QR code 130 density-independent pixels wide with a one-module margin. At density 2.0
     * that gives 260 by 260 pixels.
     */
    public Bitmap createQrCode(Context context, String number) {
        Bitmap bitmap = null;
        QrCodeWriter writer = new QrCodeWriter();
        try {
            Map<EncodeHintType, Object> hints = new HashMap();
            hints.put(EncodeHintType.MARGIN, 1);
            bitmap = writer.encodeBitmap(JinFMApplication.getInstance().getResources()
                    .getString(R.string.coupon_qr_code, "https://share.example/coupon/" + number), BarcodeFormat.QR_CODE, (int) (130 * context.getResources().getDisplayMetrics().density), (int) (130 * context.getResources().getDisplayMetrics().density), hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null when encoding threw WriterException.
        return bitmap;
    }

    /**
     * Sends the numbers as a JSON array body; a null list sends an empty array. Elements are put
     * as they are, so strings or numbers pass through unchanged.
     */
    public void fetchCouponInfo(List couponNumber) {
        JSONArray query = new JSONArray();
        if (null != couponNumber) {
            for (int i = 0; i < couponNumber.size(); i++) {
                query.put(couponNumber.get(i));
            }
        }
        RetrofitProvider.create("").create(ApiService.ApiReference.class).getCouponInfo(
                "https://api.example/ear/public/api/mobile/v1/coupons/info",
                "Bearer " + JinFMApplication.getCurrentUser().getIdToken(),
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        query.toString())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                couponCallback.onError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only status 200 counts as success; every other code, including other 2xx codes,
                // reports onError.
                if (response.code() == 200) {
                    JSONArray successJsonArray;
                    try {
                        successJsonArray = new JSONArray(((ResponseBody) response.body()).string());
                        // Only the first element of the response array is parsed. An empty array
                        // makes getJSONObject(0) throw, which reports onError. When parseCoupon
                        // returns null, onSuccess receives null rather than onError being called.
                        couponCallback.onSuccess(parseCoupon(successJsonArray.getJSONObject(0)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        couponCallback.onError();
                    }
                } else {
                    couponCallback.onError();
                }
            }
        });
    }

    // The result code is reported back whether or not the request succeeds
    public void sendGiftMessage(String message, int resultCode, String couponNumber) {
        // The {coupon} placeholder is replaced as plain text, without URL encoding. If building
        // the request throws, for example for a null couponNumber in replace, the catch reports
        // resultCode at once, before any network work.
        try {
            RetrofitProvider.create("").create(ApiService.ApiReference.class).presentGiftMessage(
                    "https://api.example/ear/public/api/mobile/v1/coupon_gift_messages/gift/{coupon}"
                            .replace("{coupon}", couponNumber),
                    "Bearer " + JinFMApplication.getCurrentUser().getIdToken(),
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            new JSONObject().put("gift_customer_message", message).toString())).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    resultCallback.onResult(resultCode);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any HTTP status, error codes included, is reported the same way as a network
                    // failure, so the caller learns only that the request ended.
                    resultCallback.onResult(resultCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(resultCode);
        }
    }

    /**
     * Same flow as sendGiftMessage for the receiving side: the body key is
     * receive_customer_message, and every path reports the fixed code 2002 instead of a
     * caller-chosen one.
     */
    public void receiveGift(String message, String couponNumber) {
        try {
            RetrofitProvider.create("").create(ApiService.ApiReference.class).receiveGiftMessage(
                    "https://api.example/ear/public/api/mobile/v1/coupon_gift_messages/receive/{coupon}"
                            .replace("{coupon}", couponNumber),
                    "Bearer " + JinFMApplication.getCurrentUser().getIdToken(),
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            new JSONObject().put("receive_customer_message", message).toString())).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    resultCallback.onResult(2002);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    resultCallback.onResult(2002);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(2002);
        }
    }

    /**
     * Builds plain text from the channel title, a gift link ending in couponNumber and the
     * message, then lets the user pick an app through a chooser titled with common_share. A null
     * title or message is concatenated as the text null.
     */
    public void shareGift(Context context, String couponNumber, String channelTitle, String giftMessage) {
        String shareString = "送你範例App 有聲音頻「" + channelTitle + "」，點擊連結領取禮物！\n" +
                "https://share.example/gift/" + couponNumber + "\n\n給你的留言：" + giftMessage;
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.common_share)));
    }

    /**
     * Must be called before fetchCouponInfo's response arrives.
     */
    public void setCouponCallback(CouponCallback couponCallback) {
        this.couponCallback = couponCallback;
    }
}
