/*
 * The ad networks of AdManager's chain besides CoinTraffic and Spindl, each known by its name in
 * the remote config's provider list. AdMob shows its own banner view; Coinzilla and the in-house
 * (TCA) banner show their native banner views, which load and report on their own. Bitmedia,
 * BlockchainAds, Numia and the newer Coinzilla tag are ad networks whose SDK or ad tag is not part
 * of this app's code: their banner answers "no fill" at once, so the chain moves on.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.BannerAdCoinzilla
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.BannerAdTCA

class AdMobAdProvider(name: String, private val listener: BannerAds.Listener) : AdProvider(name) {
    override fun createBanner(context: Context): BannerAdView = AdmobBannerAd(context, listener)
}

class CoinzillaAdProvider(name: String, private val listener: BannerAds.Listener) : AdProvider(name) {
    override fun createBanner(context: Context): BannerAdView = CoinzillaBannerAd(context, listener)
}

class TheCryptoAppAdProvider(name: String, private val listener: BannerAds.Listener) : AdProvider(name) {
    override fun createBanner(context: Context): BannerAdView = TcaBannerAd(context, listener)
}

class CoinzillaNewAdProvider(name: String, private val listener: BannerAds.Listener) : AdProvider(name) {
    override fun createBanner(context: Context): BannerAdView = NoFillBannerAd(context, listener)
}

class BitmediaAdProvider(name: String, private val listener: BannerAds.Listener) : AdProvider(name) {
    override fun createBanner(context: Context): BannerAdView = NoFillBannerAd(context, listener)
}

class BlockchainAdsAdProvider(name: String, private val listener: BannerAds.Listener) : AdProvider(name) {
    override fun createBanner(context: Context): BannerAdView = NoFillBannerAd(context, listener)
}

class NumiaAdProvider(name: String, private val listener: BannerAds.Listener) : AdProvider(name) {
    override fun createBanner(context: Context): BannerAdView = NoFillBannerAd(context, listener)
}

/** Coinzilla's native banner: loading starts its rotation, which requests the ad. */
class CoinzillaBannerAd(context: Context, listener: BannerAds.Listener) : BannerAdView(context, null, listener) {
    private val banner = LayoutInflater.from(context)
        .inflate(R.layout.banner_ad_coinzilla, this, false) as BannerAdCoinzilla

    init {
        banner.setAdListener(listener)
        addView(banner)
    }

    override fun load() = banner.startRotation()

    override fun pause() = banner.stopRotation()

    override fun destroy() {
        banner.stopRotation()
        super.destroy()
    }
}

/** The in-house banner: loading picks the ad of the remote config, if one qualifies. */
class TcaBannerAd(context: Context, listener: BannerAds.Listener) : BannerAdView(context, null, listener) {
    private val banner = LayoutInflater.from(context)
        .inflate(R.layout.banner_ad_tca, this, false) as BannerAdTCA

    init {
        banner.setAdListener(listener)
        addView(banner)
    }

    override fun load() = banner.refresh()
}

/** The banner of a network this app cannot reach: it reports no fill when asked to load. */
class NoFillBannerAd(context: Context, listener: BannerAds.Listener) : BannerAdView(context, null, listener) {
    override fun load() = adListener.onAdLoaded(false)
}
