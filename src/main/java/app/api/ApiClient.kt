package app.api

import android.content.Context
import android.content.SharedPreferences
import com.galmebex.jinfm.JinFMApplication
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The app's client state: the Retrofit instances of the two API hosts, and the tabs last chosen
 * on the listen pages (the listen type tab and, under it, the product type tab), kept across
 * launches.
 */
class ApiClient {

    private val preferences: SharedPreferences =
        JinFMApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The ListenType tab of the library page. */
    fun getSavedTab(): Int = preferences.getInt(KEY_LISTEN_TAB, 0)

    fun saveTab(position: Int) {
        preferences.edit().putInt(KEY_LISTEN_TAB, position).apply()
    }

    /** The ProductType tab of the my-listen page. */
    fun getMyListenTab(): Int = preferences.getInt(KEY_PRODUCT_TAB, 0)

    fun setMyListenTab(position: Int) {
        preferences.edit().putInt(KEY_PRODUCT_TAB, position).apply()
    }

    companion object {
        private const val PREFERENCES = "ApiClient"
        private const val KEY_LISTEN_TAB = "listen_tab"
        private const val KEY_PRODUCT_TAB = "product_tab"

        private const val PRIMARY_URL = "https://api.radio.example/api/mobile/"
        private const val SECONDARY_URL = "https://prod.audio-service.example/ear/public/api/"

        private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        private val primary: Retrofit by lazy { build(PRIMARY_URL) }
        private val secondary: Retrofit by lazy { build(SECONDARY_URL) }

        private fun build(baseUrl: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        /** The channel list host: channel versions and the channel list. */
        @JvmStatic
        fun primaryRetrofit(): Retrofit = primary

        /** The member service host: favorites, history, media, orders and the account. */
        @JvmStatic
        fun secondaryRetrofit(): Retrofit = secondary
    }
}
