/*
 * Checks the drawer's trading entry. It is hidden by default and shown only when remote config
 * turns it on, with a title made from the configured prefix, a tab and the menu string. Tapping it
 * shows a WebViewFragment that loads the widget page from Backend.server's address. remote values
 * are cleared after each test.
 */
package com.oblabex.cryptocyrrency.presentation.screen.main

import android.webkit.WebView
import com.google.android.material.navigation.NavigationView
import com.oblabex.cryptocyrrency.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Backend
import unnamed.MainScreen
import unnamed.MainScreen.shown
import unnamed.WebViewFragment

@RunWith(RobolectricTestRunner::class)
class TradingJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @After
    fun defaults() = MainScreen.clearRemote()

    /**
     * Reads the entry from the activity's NavigationView menu on each call, so it reflects that
     * activity's config.
     */
    private fun trading(main: MainActivity) = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_unizen)

    @Test
    fun tradingEntryShowsPerRemoteConfigAndOpensTheTradingPage() {
        // With no remote values, the entry is hidden.
        assertFalse(trading(MainScreen.start()).isVisible)

        MainScreen.remote("show_menu_trading_entry" to "true", "menu_trading_emoji_prefix" to "*")
        val main = MainScreen.start()
        assertTrue(trading(main).isVisible)
        // The prefix "*" gives "*\t" followed by the menu string.
        assertEquals("*\t" + main.getString(R.string.menu_entry_trading), trading(main).title.toString())

        MainScreen.tap(main, R.id.nav_unizen)
        val page = shown(main) as WebViewFragment
        val web = page.requireView().findViewById<WebView>(R.id.web_view)
        // The expected address is the server's url with the widget path appended.
        assertEquals(Backend.server.url() + "/unizen/widget.html", shadowOf(web).lastLoadedUrl)
        assertEquals(main.getString(R.string.menu_entry_trading), main.title)
    }
}
