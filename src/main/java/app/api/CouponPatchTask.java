/*
 * Sends an authenticated PATCH with an empty JSON body for one coupon id and parses the reply into
 * a Coupon. doInBackground records the HTTP status in responseCode. For statuses 200 to 204 it
 * passes the body to parseCoupon. onPostExecute always reports the status and the possibly null
 * coupon together. A code of -1 therefore means no response arrived, while a real code with a null
 * coupon means the reply was rejected or could not be parsed.
 */
package app.api;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.ConsumeProduct;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import app.coupon2.CardStatus;
import app.coupon2.ChannelType;
import app.coupon2.Coupon;
import app.coupon2.CouponStatusFactory;
import app.coupon2.CouponType;

public class CouponPatchTask extends AsyncTask<Void, Boolean, Coupon> {
	private final String token, couponId;
	private CouponCallback callback;
	/**
	 * Stays -1 when the call throws before any response arrives.
	 */
	private int responseCode = -1;

	public CouponPatchTask(String token, String couponId) {
		this.token = token;
		this.couponId = couponId;
	}

	/**
	 * Returns null if anything in the JSON throws. Missing or null numeric fields default to -1
	 * and strings to empty. The date fields become null when absent or JSON null, because isNull
	 * is true in both cases.
	 */
	private Coupon parseCoupon(JSONObject object) {
		try {
			ConsumeProduct consumeProduct = null;
			// The point_consume object is optional. When present, its own nested channel carries
			// id, title and titleCN, while the top-level channel below carries only id and title.
			if(!object.isNull("point_consume")) {
				String id = object.getJSONObject("point_consume").optString("id");
				String optCreatedAt = object.getJSONObject("point_consume").optString("created_at");
				Channel channel = null;
				if(!object.getJSONObject("point_consume").isNull("channel")) {
					int channelId = object.getJSONObject("point_consume").getJSONObject("channel").optInt("id");
					String channelTitle = object.getJSONObject("point_consume").getJSONObject("channel").optString("title", "");
					String channelTitleCN = object.getJSONObject("point_consume").getJSONObject("channel").optString("titleCN", "");
					channel = new Channel(channelId, channelTitle, channelTitleCN);
				}
				consumeProduct = new ConsumeProduct(id, optCreatedAt, channel);
			}
			int id = object.optInt("id");
			CouponType couponType = CouponType.from(object.optInt("type", -1));
			String couponNumber = object.optString("number", "");
			String couponTitle = object.optString("title", "");
			int couponPoints = object.optInt("points", -1);
			// The channel type and the lowest-price flag are fixed here and are not read from the
			// response.
			ChannelType channelType = ChannelType.SPECIFY;
			Boolean breakLowestPrice = false;
			String optEnterDate = object.isNull("enter_date") ? null : object.optString("enter_date", "");
			String optCouponStart = object.isNull("coupon_start") ? null : object.optString("coupon_start", "");
			String optCouponEnd = object.isNull("coupon_end") ? null : object.optString("coupon_end", "");
			String optCouponExtension = object.isNull("coupon_extension") ? null : object.optString("coupon_extension", "");
			Channel channel = null;
			if(!object.isNull("channel")) {
				int channelId = object.getJSONObject("channel").optInt("id");
				String channelTitle = object.getJSONObject("channel").optString("title", "");
				channel = new Channel(channelId, channelTitle);
			}
			// The card status is derived from the consume record plus the extension and end dates.
			// Those dates are read again with the same null rules as above.
			CardStatus cardStatus = CouponStatusFactory.create(
				consumeProduct,
				object.isNull("coupon_extension") ? null : object.optString("coupon_extension", ""),
				object.isNull("coupon_end") ? null : object.optString("coupon_end", ""));
			return new Coupon(id, couponType, couponNumber, couponTitle, couponPoints, channelType, breakLowestPrice, optEnterDate, optCouponStart, optCouponEnd, optCouponExtension, channel, null, null, consumeProduct, cardStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Coupon doInBackground(Void... voids) {
		try {
			OkHttpClient client = new OkHttpClient();
			final String url = "https://prod.backend.example/ear/public/api/mobile/v1/coupons/" + couponId;
			Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder()
				.url(url)
				.addHeader("user-agent", "AudioApp_Mobile_Android")
				.addHeader("Authorization", "Bearer " + token)
				.patch(RequestBody.create(MediaType.parse("application/json"), ""))
				.build()));
			responseCode = response.code();
			// Only these five 2xx codes parse the body. Any other code closes the response and
			// yields a null coupon with that code.
			if(responseCode == 200 || responseCode == 201 || responseCode == 202 || responseCode == 203 || responseCode == 204) {
				String responseString = response.body() != null ? response.body().string() : null;
				JSONObject object = new JSONObject(responseString);
				return parseCoupon(object);
			}
			response.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Coupon coupon) {
		super.onPostExecute(coupon);
		// Called only when a callback was registered, and called for both success and failure.
		if (callback != null) callback.onCouponResult(responseCode, coupon);
	}

	/**
	 * Returns this so that creating the task and registering the callback can be chained before
	 * execute.
	 */
	public CouponPatchTask setCallback(CouponCallback callback) {
		this.callback = callback;
		return this;
	}

	public interface CouponCallback {
		void onCouponResult(int httpResponseCode, Coupon coupon);
	}
}
