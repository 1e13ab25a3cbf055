/*
 * Picks the test or production address for each payment action and forwards the call to one
 * PaymentApiClient, which encrypts, signs and sends it. All state is built at construction: two
 * ciphers bound to the same execution environment but to different identity settings, and one
 * remote data source. Every method chooses its URL by comparing executionEnvironment with
 * "Bundle_API_Test" and passes its arguments through unchanged.
 */
package app.member

import android.content.Context
import app.auth.AwsKmsCipher
import org.json.JSONArray
import payment.remote.PaymentRemoteDataSource
import payment.result.PresentGiftResult
import payment.result.PurchaseEpisodeResult
import payment.result.PurchaseProductResult
import payment.result.PurchaseUpdateResult
import payment.result.PurchaseVerifyResult

class PaymentEndpointFacade constructor(
    context: Context,
    private val executionEnvironment: String,
    awsIdentityIdEnvironment: String
) {

    /**
     * Uses a fixed identity setting key instead of a constructor argument; it is handed to
     * PaymentApiClient as cryptoKmsManager, so it encrypts each request body and decrypts each
     * response payload.
     */
    private val oldIdentityKmsManager: AwsKmsCipher =
        AwsKmsCipher(
            context,
            executionEnvironment,
            "Aws_Old_Identity_Id_Environment"
        ) // previous identityId

    /**
     * Built from awsIdentityIdEnvironment and used by PaymentApiClient only as the source of
     * signing credentials.
     */
    private val identityKmsManager: AwsKmsCipher =
        AwsKmsCipher(context, executionEnvironment, awsIdentityIdEnvironment)

    private val paymentRemoteDataSource = PaymentRemoteDataSource()

    /**
     * Argument order decides roles: the first cipher signs requests, the second encrypts and
     * decrypts data.
     */
    private var paymentApiClient = PaymentApiClient(
        identityKmsManager,
        oldIdentityKmsManager,
        paymentRemoteDataSource
)

    fun initPurchase(uId: String, appId: String): PurchaseUpdateResult {
        // Only an exact match with "Bundle_API_Test" selects the test host; any other value,
        // including a different case, goes to production.
        val url = if (executionEnvironment == "Bundle_API_Test") "https://testtrade.shop.example/lab/earIapInitPurchaseAction"
        else "https://trade.shop.example/prod/earIapInitPurchaseAction"

        return paymentApiClient.initPurchase(url, uId, appId)
    }

    fun updatePurchaseStatus(
        uId: String,
        appId: String,
        serialId: String,
        failedCode: Int
    ): PurchaseUpdateResult {
        // Targets the same init-purchase action address as initPurchase.
        val url = if (executionEnvironment == "Bundle_API_Test") "https://testtrade.shop.example/lab/earIapInitPurchaseAction"
        else "https://trade.shop.example/prod/earIapInitPurchaseAction"

        return paymentApiClient.updatePurchaseStatus(url, uId, appId, serialId, failedCode)
    }

    fun verifyPurchase(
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
        val url = if (executionEnvironment == "Bundle_API_Test") "https://testtrade.shop.example/lab/earIapPurchaseVerifyAction"
        else "https://trade.shop.example/prod/earIapPurchaseVerifyAction"

        return paymentApiClient.verifyPurchase(
            url,
            paymentType,
            paymentId,
            paymentData,
            paymentProductId,
            serialId,
            customerUid,
            appId,
            platformType,
            isMember
        )
    }

    fun getProperties(
        uId: String,
        productUId: Int,
        appId: String,
        exchangeType: Int,
        pointItemId: Int,
        couponSerialNumber: String
    ): PurchaseProductResult {
        // The uId argument here is passed on as the client's customerUid.
        val url = if (executionEnvironment == "Bundle_API_Test") "https://testtrade.shop.example/lab/earGetpropertiesV2"
        else "https://trade.shop.example/prod/earGetpropertiesV2"

        return paymentApiClient.getProperties(
            url,
            uId,
            productUId,
            appId,
            exchangeType,
            pointItemId,
            couponSerialNumber
        )
    }

    fun exchangeCoupon(
        customerUid: String,
        productUid: Int,
        appId: String,
        exchangeType: Int,
        channelId: Int,
        couponSerialNumber: String,
        giftType: Int,
        amount: Int
    ): PresentGiftResult {
        val url = if (executionEnvironment == "Bundle_API_Test") "https://testtrade.shop.example/lab/earIapGetpropertiesExchange"
        else "https://trade.shop.example/prod/earIapGetpropertiesExchange"

        return paymentApiClient.exchangeCoupon(
            url,
            customerUid,
            productUid,
            appId,
            exchangeType,
            channelId,
            couponSerialNumber,
            giftType,
            amount
        )
    }

    /**
     * episodes is passed on as the same JSONArray object, which the client places inside the
     * encrypted body.
     */
    fun getEpisodeProperties(
        customerUid: String,
        productUid: String,
        appId: String,
        exchangeType: Int,
        channelId: Int,
        episodes: JSONArray,
        amount: Int
    ): PurchaseEpisodeResult {
        val url = if (executionEnvironment == "Bundle_API_Test") "https://testtrade.shop.example/lab/earIapGetpropertiesEpisodes"
        else "https://trade.shop.example/prod/earIapGetpropertiesEpisodes"

        return paymentApiClient.getEpisodeProperties(
            url,
            customerUid,
            productUid,
            appId,
            exchangeType,
            channelId,
            episodes,
            amount
        )
    }

}
