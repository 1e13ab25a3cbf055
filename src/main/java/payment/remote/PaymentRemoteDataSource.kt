package payment.remote

import com.amazonaws.ClientConfiguration
import com.amazonaws.Request
import com.amazonaws.http.AmazonHttpClient
import com.amazonaws.http.ExecutionContext
import com.amazonaws.http.JsonResponseHandler
import com.amazonaws.transform.JsonUnmarshallerContext
import com.amazonaws.transform.Unmarshaller
import com.amazonaws.util.IOUtils
import org.json.JSONObject

/**
 * Sends the payment service's signed requests. The request arrives built and presigned (SigV4);
 * the response body comes back as a JSONObject, empty when the call or the parse fails.
 */
class PaymentRemoteDataSource {

    fun execute(request: Request<*>): JSONObject {
        var body = ""
        try {
            AmazonHttpClient(ClientConfiguration()).execute(
                request,
                JsonResponseHandler<String>(Unmarshaller<String, JsonUnmarshallerContext> { context ->
                    body = IOUtils.toString(context.httpResponse.content)
                    null
                }),
                null,
                ExecutionContext(),
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return try {
            JSONObject(body)
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
