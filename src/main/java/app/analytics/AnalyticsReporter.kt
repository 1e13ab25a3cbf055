package app.analytics

import android.content.Context
import android.os.Build
import android.util.Log
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reports the device's access to the backend: its FCM token with the Firebase project, the
 * installation id and the member number ("" for a guest). The post runs on its own thread; a
 * failure is only logged, the next report (new token, sign-in) sends it again.
 */
class AnalyticsReporter(context: Context) {

    private val appName: String = context.applicationInfo.loadLabel(context.packageManager).toString()
    private val client = OkHttpClient()

    fun report(context: Context, projectId: String?, token: String?, installationId: String?, userNo: String?) {
        val body = FormBody.Builder()
            .add("project_id", projectId ?: "")
            .add("token", token ?: "")
            .add("installation_id", installationId ?: "")
            .add("user_no", userNo ?: "")
            .add("device", Build.MODEL ?: "")
            .add("app", appName)
            .add("package", context.packageName)
            .add("platform", "android")
            .build()
        val request = Request.Builder().url(REPORT_URL).post(body).build()
        Thread {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) Log.w(TAG, "access report failed: ${response.code}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "access report failed", e)
            }
        }.start()
    }

    private companion object {
        const val TAG = "AnalyticsReporter"
        const val REPORT_URL = "https://prod.backend.example/ear/public/api/mobile/v1/devices"
    }
}
