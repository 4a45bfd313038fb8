/*
 * Builds a banner ad inside a BannerAdView container and reports the load result to the
 * AdsContract listener. load() must run first: it creates the ad object, stores it in bannerAd,
 * adds it as a child view and sends a request. resume, pause and destroy act only on that stored
 * object, so they do nothing before load or after destroy. The listener is told asynchronously,
 * with onAdLoaded(true) from the loaded callback and onAdLoaded(false) from the failure callback.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlin.math.roundToInt

class AdmobBannerAd(private val context: Context, private val listener: BannerAds.Listener) : BannerAdView(context, null, listener) {

    companion object {
        const val TAG = "AdmobBannerAd"
    }

    private var bannerAd: AdView? = null

    override fun load() {
        // The SDK call gets the application context, while the banner view below is built with the
        // original context.
        val appContext = context.applicationContext

        // The completion callback only logs; load carries on without waiting for it.
        MobileAds.initialize(appContext) {
            Log.d(TAG, "MobileAds initialized.")
        }

        // Only an Activity can supply window metrics for a width-based size.
        val adSize = if (context is Activity) {
            getAdSize(context)
        } else {
            // The context is not an Activity, so a fixed banner size is used.
            AdSize.BANNER
        }

        val currentBannerAd = AdView(context).apply {
            setAdSize(adSize)
            setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG, "Ad failed to load: $errorCode")
                    // A failed load is reported as false so the caller can react.
                    listener.onAdLoaded(false)
                }

                override fun onAdClosed() {
                    Log.d(TAG, "Ad closed")
                }

                override fun onAdImpression() {
                    Log.d(TAG, "Ad impression recorded")
                }

                override fun onAdOpened() {
                    Log.d(TAG, "Ad opened")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d(TAG, "Ad loaded")
                    listener.onAdLoaded(true)
                }

                override fun onAdClicked() {
                    Log.d(TAG, "Ad clicked")
                }
            })
        }
        // Stored before the request so resume, pause and destroy can reach this instance.
        bannerAd = currentBannerAd
        addView(currentBannerAd)

        val adRequest = AdRequest.Builder().build()
        bannerAd?.loadAd(adRequest)

        Log.d(TAG, "Requesting AdMob anchored adaptive banner ad..")
    }

    override fun resume() {
        bannerAd?.resume()
    }

    override fun pause() {
        bannerAd?.pause()
    }

    override fun destroy() {
        bannerAd?.destroy()
        // Clearing the field turns later resume, pause or destroy calls into no-ops until load
        // runs again.
        bannerAd = null
    }

    private fun getAdSize(activity: Activity): AdSize {
        // The ad width is the screen width in dp.
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels.toFloat()
        // Example: 1080 px at density 2.75 gives 392.7, rounded to 393 dp.
        val adWidth = (adWidthPixels / density).roundToInt()

        // Anchored adaptive banner size for the current orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

}
