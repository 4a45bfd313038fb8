/*
 * Activity that shows one of three full-screen interstitial layouts, picked by the launching
 * intent's "type" extra, using one shared controller that is prepared and updated before the
 * chosen layout is drawn.
 */
package com.oblabex.cryptocyrrency.presentation.ui.short_interstitals

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.constraintlayout.compose.ConstraintLayout
import unnamed.AppPrefs
import unnamed.AppTheme
import unnamed.BaseActivity
import unnamed.DateHelper
import unnamed.ShortInterstitialsController

class ShortInterstitials: BaseActivity() {

    /**
     * One controller per activity instance, used by both the composition setup and the layout it
     * draws.
     */
    private val interstitialAds = ShortInterstitialsController()

    @Composable
    private fun HandleUI(type: String) {
        val config = LocalConfiguration.current
        // Landscape screens scroll vertically
        val scrollEnabled = config.orientation == Configuration.ORIENTATION_LANDSCAPE

        // The scroll state is remembered, so the scroll position survives recomposition in
        // landscape.
        val modifier =
            if (scrollEnabled) Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
            else Modifier
                .fillMaxSize()

        ConstraintLayout(interstitialAds.constSet(), modifier = modifier) {
            // Any type other than "1", "2" or "3" leaves the layout empty.
            when (type) {
                "1" -> interstitialAds.Variant1(this@ShortInterstitials)
                "2" -> interstitialAds.Variant2(this@ShortInterstitials)
                "3" -> interstitialAds.Variant3(this@ShortInterstitials)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launchIntent = intent

        setContent {
            AppTheme {
                // These calls sit inside the composable content, so they run again whenever it
                // recomposes, each time storing the current date in the preferences.
                interstitialAds.init(this@ShortInterstitials)
                interstitialAds.observePlans()
                AppPrefs.getInstance().setShortInterstitialsDate(DateHelper().currentDate())
                val messageType: String? = launchIntent.getStringExtra("type")
                // The intent must carry a "type" string, or this throws.
                HandleUI(messageType!!)
            }
        }
    }
}
