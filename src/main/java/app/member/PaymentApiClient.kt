/*
 * Sends payment requests to signed HTTP endpoints. Each public method packs its arguments into a
 * JSON object, encrypts it with cryptoKmsManager, wraps the ciphertext under "data" (plus raw
 * paymentData when verifying), builds a POST request, presigns it with session credentials from
 * kmsManager and hands it to paymentRemoteDataSource. The response's infoCode picks the outcome:
 * on the method's success code the decrypted "payload" fills the extra result fields, otherwise
 * mostly result, description and infoCode are copied. Each call runs buildRequest, then
 * signRequest, then execute, because signing reads the finished endpoint and headers.
 */
package app.member

import app.auth.AwsKmsCipher
import com.amazonaws.DefaultRequest
import com.amazonaws.Request
import com.amazonaws.auth.AWS4Signer
import com.amazonaws.http.HttpMethodName
import com.amazonaws.util.StringInputStream
import com.amazonaws.util.StringUtils
import com.amazonaws.util.json.JsonUtils
import org.json.JSONArray
import org.json.JSONObject
import payment.remote.PaymentRemoteDataSource
import payment.result.PresentGiftResult
import payment.result.PurchaseEpisodeResult
import payment.result.PurchaseProductResult
import payment.result.PurchaseUpdateResult
import payment.result.PurchaseVerifyResult
import util.ListUtils
import java.io.IOException
import java.io.StringWriter
import java.net.URI
import java.util.Calendar

/**
 * kmsManager is used only to supply signing credentials, and cryptoKmsManager only to encrypt
 * outgoing bodies and decrypt response payloads.
 */
class PaymentApiClient constructor(
    private val kmsManager: AwsKmsCipher,
    private val cryptoKmsManager: AwsKmsCipher,
    private val paymentRemoteDataSource: PaymentRemoteDataSource
) {

    /**
     * Builds an unsigned POST whose service name, execute-api, is later read by signRequest as the
     * signing service. Content-Length counts UTF-8 bytes rather than characters, so a body holding
     * one two-byte character such as é reports one more than its string length.
     */
    private fun buildRequest(url: String, body: String): DefaultRequest<Any> {
        val request = DefaultRequest<Any>("execute-api")
        request.httpMethod = HttpMethodName.POST
        request.content = StringInputStream(body)
        request.endpoint = URI.create(url)

        request.addHeader("Content-Length", body.toByteArray(StringUtils.UTF8).size.toString())

        // A freshly created request has no headers yet, so the JSON content type is added here;
        // the check only matters if a value was already present.
        if (!request.headers.containsKey("Content-Type")) {
            request.addHeader("Content-Type", "application/x-amz-json-1.1");
        }

        return request
    }

    /**
     * Produces {"data":"<value>"}; the JSON writer escapes quotes and backslashes in the value, so
     * the ciphertext arrives as a single string field.
     */
    private fun buildDataBody(data: String): String {
        var writer = StringWriter()
        lateinit var snippet: String
        try {
            val jsonWriter = JsonUtils.getJsonWriter(writer)
            jsonWriter.beginObject()
            jsonWriter.name("data")
            jsonWriter.value(data)
            jsonWriter.endObject()
            jsonWriter.close()

            snippet = writer.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return snippet
    }

    /**
     * Same shape as buildDataBody with a second field; paymentData is written as given,
     * unencrypted, beside the encrypted data.
     */
    private fun buildPaymentBody(data: String, paymentData: String): String {
        var writer = StringWriter()
        lateinit var snippet: String
        try {
            val jsonWriter = JsonUtils.getJsonWriter(writer)
            jsonWriter.beginObject()
            jsonWriter.name("data")
            jsonWriter.value(data)
            jsonWriter.name("paymentData")
            jsonWriter.value(paymentData)
            jsonWriter.endObject()
            jsonWriter.close()

            snippet = writer.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return snippet
    }

    /**
     * The signature covers the endpoint and headers, so every caller signs only after buildRequest
     * has set them. The region is fixed to ap-northeast-1; the presigned request stays valid for 15
     * minutes by the device clock.
     */
    private fun signRequest(request: Request<*>): AWS4Signer {
        val signer = AWS4Signer()
        signer.setRegionName("ap-northeast-1")
        signer.setServiceName(request.serviceName)

        // presignRequest puts the signature into the request's query parameters, so the request
        // passed in is changed in place; callers ignore the returned signer.
        signer.presignRequest(
            request,
            kmsManager.getSessionCredentials(),
            Calendar.getInstance().apply { add(Calendar.MINUTE, 15) }.time
        )

        return signer
    }

    /**
     * Starts a purchase for a user and app. Only infoCode 2000 counts as success, and then
     * serialId and orderNumber come from the decrypted payload; a missing infoCode fails the has
     * check and takes the failure result.
     */
    fun initPurchase(url: String, uId: String, appId: String): PurchaseUpdateResult {
        var jsonObject = JSONObject()
        jsonObject.put("UID", uId)
        jsonObject.put("appId", appId)

        val request = buildRequest(
            url, buildDataBody(
                cryptoKmsManager.encrypt(jsonObject.toString())
            )
        )
        signRequest(request)

        val jsonPayloadData = paymentRemoteDataSource.execute(request)

        if (jsonPayloadData.has("infoCode") && jsonPayloadData.optInt("infoCode")
            == 2000
        ) {
            val payload = cryptoKmsManager.decrypt(jsonPayloadData.optString("payload"))
            val dataObject = JSONObject(payload)

            return PurchaseUpdateResult(
                jsonPayloadData.optString("result"),
                jsonPayloadData.optString("description"),
                dataObject.optString("serialId"),
                dataObject.optString("orderNumber"),
                jsonPayloadData.optInt("infoCode")
            )
        }

        // On the failure path nothing is decrypted, so a failed response needs no valid payload.
        return PurchaseUpdateResult(
            jsonPayloadData.optString("result"),
            jsonPayloadData.optString("description"),
            infoCode = jsonPayloadData.optInt("infoCode")
        )
    }

    /**
     * Sends only UID and appId in the encrypted body; whenever infoCode is present, whatever its
     * value, the result is copied straight from the response.
     */
    fun updatePurchaseStatus(
        url: String,
        uId: String,
        appId: String,
        serialId: String,
        failedCode: Int
    ): PurchaseUpdateResult {
        var jsonObject = JSONObject()
        jsonObject.put("UID", uId)
        jsonObject.put("appId", appId)

        val request = buildRequest(
            url, buildDataBody(
                cryptoKmsManager.encrypt(jsonObject.toString())
            )
        )
        signRequest(request)

        val jsonPayloadData = paymentRemoteDataSource.execute(request)

        return if (jsonPayloadData.has("infoCode")) {
            PurchaseUpdateResult(
                jsonPayloadData.optString("result"),
                jsonPayloadData.optString("description"),
                infoCode = jsonPayloadData.optInt("infoCode")
            )
        } else {
            // Without an infoCode the call is reported as failed with fixed texts, empty serial
            // and order fields and code 2002.
            PurchaseUpdateResult(
                "PURCHASE_STATUS_CODE_FAILED",
                "PURCHASE_STATUS_UPDATE_FAILED",
                "",
                "",
                2002
            )
        }
    }

    /**
     * Verifies a completed store payment. paymentId is sent as transactionId, paymentProductId as
     * productId, platformType as priceitemId and isMember as memberValid.
     */
    fun verifyPurchase(
        url: String,
        paymentType: String,
        paymentId: String,
        paymentData: String,
        paymentProductId: String,
        serialId: String,
        customerUid: String,
        appId: String,
        platformType: Int,
        isMember: Boolean
    ): PurchaseVerifyResult {
        val jsonObject = JSONObject()
        jsonObject.put("transactionId", paymentId)
        jsonObject.put("serialId", serialId)
        jsonObject.put("paymentType", paymentType)
        jsonObject.put("customerUid", customerUid)
        jsonObject.put("appId", appId)
        jsonObject.put("productId", paymentProductId)
        jsonObject.put("priceitemId", platformType)
        jsonObject.put("memberValid", isMember)

        val request = buildRequest(
            url, buildPaymentBody(
                cryptoKmsManager.encrypt(jsonObject.toString()),
                paymentData
            )
        )
        signRequest(request)

        val jsonPayloadData = paymentRemoteDataSource.execute(request)
        // The payload is decrypted before infoCode is checked, because both result paths read
        // transactionId from it.
        val payload = cryptoKmsManager.decrypt(jsonPayloadData.optString("payload"))
        val jsonObject2 = JSONObject(payload)

        // infoCode 1000 is success; customer id, total points, serial id and the coupon status
        // code are then filled in as well.
        if (jsonPayloadData.has("infoCode") && jsonPayloadData.optInt("infoCode")
            == 1000
        )
            return PurchaseVerifyResult(
                jsonPayloadData.optString("result"),
                jsonPayloadData.optString("description"),
                jsonObject2.optString("customer_id"),
                jsonObject2.optInt("totalPoints"),
                jsonObject2.optString("transactionId"),
                jsonObject2.optString("serialId"),
                jsonPayloadData.optInt("infoCode"),
                jsonPayloadData.optInt("systemCouponStatusCode")
            )

        return PurchaseVerifyResult(
            jsonPayloadData.optString("result"),
            jsonPayloadData.optString("description"),
            transactionId = jsonObject2.optString("transactionId"),
            infoCode = jsonPayloadData.optInt("infoCode")
        )
    }

    /**
     * Requests properties for a product; platformType is sent as the string "2", and pointItemId
     * goes out under channel_id.
     */
    fun getProperties(
        url: String,
        customerUid: String,
        productUId: Int,
        appId: String,
        exchangeType: Int,
        pointItemId: Int,
        couponSerialNumber: String
    ): PurchaseProductResult {
        val jsonObject = JSONObject()
        jsonObject.put("customerUid", customerUid)
        jsonObject.put("productUid", productUId)
        jsonObject.put("appId", appId)
        jsonObject.put("exchangeType", exchangeType)
        jsonObject.put("channel_id", pointItemId)
        jsonObject.put("platformType", "2")

        // couponSN is added only for a non-empty serial number, so an empty string sends no coupon
        // field at all.
        if (couponSerialNumber.length > 0 ){
            jsonObject.put("couponSN", couponSerialNumber)

        }
        val request = buildRequest(
            url, buildDataBody(cryptoKmsManager.encrypt(jsonObject.toString()))
        )
        signRequest(request)

        val jsonPayloadData = paymentRemoteDataSource.execute(request)

        // Success is infoCode 7000. systemCouponStatusCode is copied on both paths, so the coupon
        // outcome is reported even when the request fails; optInt gives 0 when it is absent.
        if (jsonPayloadData.has("infoCode") && jsonPayloadData.optInt("infoCode")
            == 7000
        ) {
            val payload = cryptoKmsManager.decrypt(jsonPayloadData.optString("payload"))
            val jsonObject2 = JSONObject(payload)

            return PurchaseProductResult(
                jsonPayloadData.optString("result"),
                jsonPayloadData.optString("description"),
                jsonObject2.optString("customerUid"),
                jsonObject2.optString("customerPropertiesUid"),
                jsonObject2.optString("getProperties_id"),
                jsonObject2.optString("channel_id"),
                jsonPayloadData.optInt("infoCode"),
                 jsonPayloadData.optInt("systemCouponStatusCode")
            )
        }
        return PurchaseProductResult(
            jsonPayloadData.optString("result"),
            jsonPayloadData.optString("description"),
            infoCode = jsonPayloadData.optInt("infoCode"),
                        couponStatusCode = jsonPayloadData.optInt("systemCouponStatusCode")
        )
    }
    
    /**
     * Builds the same body as getProperties plus giftType and amount; success is infoCode 8000.
     */
    fun exchangeCoupon(
        url: String,
        customerUid: String,
        productUid: Int,
        appId: String,
        exchangeType: Int,
        channelId: Int,
        couponSerialNumber: String,
        giftType: Int,
        amount: Int
    ): PresentGiftResult {
        val jsonObject = JSONObject()
        jsonObject.put("customerUid", customerUid)
        jsonObject.put("productUid", productUid)
        jsonObject.put("appId", appId)
        jsonObject.put("exchangeType", exchangeType)
        jsonObject.put("channel_id", channelId)
        jsonObject.put("platformType", "2")
        jsonObject.put("giftType", giftType)
        jsonObject.put("amount", amount)

        if (couponSerialNumber.length > 0 ){
            jsonObject.put("couponSN", couponSerialNumber)
        }

        val request = buildRequest(
            url, buildDataBody(
                cryptoKmsManager.encrypt(jsonObject.toString())
            )
        )
        signRequest(request)

        val jsonPayloadData = paymentRemoteDataSource.execute(request)

        if (jsonPayloadData.has("infoCode")
            && jsonPayloadData.optInt("infoCode") == 8000
        ) {
            val payload = cryptoKmsManager.decrypt(jsonPayloadData.optString("payload"))
            val jsonObject2 = JSONObject(payload)
            val couponSNData = ArrayList<String>()
            // optJSONArray yields null when couponSNData is missing or not an array, leaving the
            // list empty; for an array of three serials the loop runs for i = 0, 1, 2 and reads
            // each with optString.
            if (jsonObject2.optJSONArray("couponSNData") != null) {
                for (i in 0..jsonObject2.getJSONArray("couponSNData").length() - 1) {
                    couponSNData.add(jsonObject2.getJSONArray("couponSNData").optString(i))
                }
            }

            return PresentGiftResult(
                jsonPayloadData.optString("result"),
                jsonPayloadData.optString("description"),
                jsonObject2.optString("customerUid"),
                jsonObject2.optString("customerConsumeUid"),
                jsonObject2.optString("couponExchangeUid"),
                jsonObject2.optString("channel_id"),
                jsonPayloadData.optInt("infoCode"),
                couponSNData
            )
        } else {
            return PresentGiftResult(
                jsonPayloadData.optString("result"),
                jsonPayloadData.optString("description"),
                infoCode = jsonPayloadData.optInt("infoCode")
            )
        }
    }

    /**
     * episodes is embedded as a nested JSON array inside the body before it is encrypted.
     */
    fun getEpisodeProperties(
        url: String,
        customerUid: String,
        productUid: String,
        appId: String,
        exchangeType: Int,
        channelId: Int,
        episodes: JSONArray,
        amount: Int
    ): PurchaseEpisodeResult {
        val jsonObject = JSONObject()
        jsonObject.put("customerUid", customerUid)
        jsonObject.put("productUid", productUid)
        jsonObject.put("appId", appId)
        jsonObject.put("exchangeType", exchangeType)
        jsonObject.put("channel_id", channelId)
        jsonObject.put("episodes", episodes)
        jsonObject.put("platformType", "2")

        val request = buildRequest(
            url, buildDataBody(
                cryptoKmsManager.encrypt(jsonObject.toString())
            )
        )
        signRequest(request)

        val jsonPayloadData = paymentRemoteDataSource.execute(request)

        // Three outcomes: 7101 returns without decrypting, 7000 decrypts the payload, and any
        // other code copies only result, description and infoCode; a response with no infoCode
        // falls through to the same minimal result below.
        if (jsonPayloadData.has("infoCode")) {
            return when (jsonPayloadData.optInt("infoCode")) {
                7101 -> {
                    // For 7101 the channel id is echoed from the request argument and the episode
                    // list is empty.
                    PurchaseEpisodeResult(
                        jsonPayloadData.optString("result"),
                        jsonPayloadData.optString("description"),
                        "",
                        ListUtils.emptyList(),
                        channelId.toString(),
                        "",
                        jsonPayloadData.optInt("infoCode")
                    )
                }
                7000 -> {
                    val payload = cryptoKmsManager.decrypt(jsonPayloadData.optString("payload"))
                    val jsonObject2 = JSONObject(payload)
                    val episodesData = ArrayList<String>()

                    // The episode list is read from the outer, unencrypted response, not the
                    // decrypted payload; isNull is true for both a missing key and JSON null. Each
                    // entry goes through optInt and then to text, so [12, 13] becomes "12", "13"
                    // and a non-numeric entry becomes "0".
                    if (!jsonPayloadData.isNull("episodes")) {
                        for (i in 0..jsonPayloadData.getJSONArray("episodes").length() - 1) {
                            episodesData.add(
                                jsonPayloadData.getJSONArray("episodes").optInt(i).toString()
                            )
                        }
                    }

                    // The remaining fields come from the decrypted payload, with getPropertyId
                    // used as the property id.
                    PurchaseEpisodeResult(
                        jsonPayloadData.optString("result"),
                        jsonPayloadData.optString("description"),
                        jsonObject2.optString("customerUid"),
                        episodesData,
                        jsonObject2.optString("channel_id"),
                        jsonObject2.optString("getPropertyId"),
                        jsonPayloadData.optInt("infoCode")
                    )
                }
                else -> {
                    PurchaseEpisodeResult(
                        jsonPayloadData.optString("result"),
                        jsonPayloadData.optString("description"),
                        infoCode = jsonPayloadData.optInt("infoCode")
                    )
                }
            }
        }

        return PurchaseEpisodeResult(
            jsonPayloadData.optString("result"),
            jsonPayloadData.optString("description"),
            infoCode = jsonPayloadData.optInt("infoCode")
        )
    }

}
