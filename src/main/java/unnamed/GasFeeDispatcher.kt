/*
 * The app's gas-fee source: fetches the current Ethereum gas prices and the cost of common actions
 * from the data server and hands the answer to the caller on the main thread. A failed request is
 * logged and not handed on, so the caller keeps what it shows.
 */
package unnamed

import android.util.Log
import com.oblabex.cryptocyrrency.app.App
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GasFeeDispatcher private constructor() {

    private val api by lazy { App.appRoot.create(ApiHosts.DATA, GasFeesApi::class.java) }

    fun fetchGasFees(callback: (GasFeesResponse) -> Unit) {
        api.getGasFees().enqueue(object : Callback<GasFeesResponse> {
            override fun onResponse(call: Call<GasFeesResponse>, response: Response<GasFeesResponse>) {
                val body = response.body()
                if (response.isSuccessful && body != null) callback(body)
                else Log.w(TAG, "gas fees: HTTP " + response.code())
            }

            override fun onFailure(call: Call<GasFeesResponse>, t: Throwable) {
                Log.w(TAG, "gas fees", t)
            }
        })
    }

    companion object {
        private const val TAG = "GasFeeDispatcher"
        private val instance = GasFeeDispatcher()

        @JvmStatic
        fun getInstance(): GasFeeDispatcher = instance
    }
}
