/*
 * Covers the global market, portfolio and news widgets, and the shared style switch that copies a
 * widget's colours to the coin widgets. Each test binds an id through WidgetHost and either saves
 * from the settings screen with placeAndSave or writes prefs. It then reads the views the host
 * keeps for that id. Clicks on a widget are checked with opened(). The global test swaps one
 * backend reply with Backend.answering, and the portfolio test seeds Realm and checks the free
 * result before turning on Pro.
 */
package com.oblabex.cryptocyrrency.widgets

import android.app.Activity
import backend.BackendStandIn
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.oblabex.cryptocyrrency.MyWidgetProvider
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import com.oblabex.cryptocyrrency.widgets.WidgetHost.app
import com.oblabex.cryptocyrrency.widgets.WidgetHost.text
import com.oblabex.cryptocyrrency.widgets.WidgetHost.view
import com.oblabex.cryptocyrrency.widgets.news.NewsWidgetProvider
import com.oblabex.cryptocyrrency.widgets.news.NewsWidgetService
import com.oblabex.cryptocyrrency.widgets.news.WidgetNewsConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.AnalyticsTracker
import unnamed.AppPrefs
import unnamed.Backend
import unnamed.CoinEntity
import unnamed.CoinRegistry
import unnamed.CurrencyPicker
import unnamed.CurrencyRate
import unnamed.PlanTier
import unnamed.PortfolioModel
import unnamed.Prefs
import unnamed.await
import unnamed.until
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OtherWidgetsJobTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.server
        }
    }

    /** Opens the settings screen the widget's provider file names, as the home screen does on placing it, and saves. */
    private fun placeAndSave(provider: Class<out AppWidgetProvider>, settings: Class<out Activity>, id: Int) {
        // setup() brings the screen to resumed before OK is clicked; idling the main looper
        // afterwards runs what the click posted before the caller reads prefs or views.
        Robolectric.buildActivity(settings, WidgetHost.place(provider, id)).setup().get().findViewById<View>(R.id.action_ok).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Removes the next intent from Robolectric's started-activity queue, so successive calls check
     * launches in order, and fails unless that intent names the given activity.
     */
    private fun opened(activity: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(activity.name, it.component!!.className) }

    @Test
    fun globalMarketWidgetShowsTheMarketsCapInTheSearchedCurrencyAndOpensMarketAnalysis() {
        var rates = false
        CurrencyRate.fetchFiatRates { rates = true } // stored by the app, which formats fiat amounts with them
        await { rates }
        val settings = Robolectric.buildActivity(WidgetGlobalConfigActivity::class.java, WidgetHost.place(GlobalDataWidgetProvider::class.java, 21)).setup().get()
        // A touch-up event, not a click, opens the currency picker. The looper is idled so the
        // picker's fragment transaction commits before findFragmentByTag looks it up.
        settings.findViewById<View>(R.id.spinner_currency).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        ShadowLooper.idleMainLooper()
        val picker = settings.supportFragmentManager.findFragmentByTag("SEARCHABLE_PICKER") as CurrencyPicker
        // Typing narrows the list, and the item is then found by its EUR symbol rather than its
        // position; first throws if the search left no euro entry.
        picker.requireView().findViewById<EditText>(R.id.searchable_picker_search).setText("Euro")
        val choices = picker.requireView().findViewById<ListView>(R.id.searchable_picker_listview)
        choices.performItemClick(null, (0 until choices.adapter.count).first { (choices.adapter.getItem(it) as CoinRegistry).symbol == "EUR" }, 0)
        settings.findViewById<View>(R.id.action_ok).performClick()
        ShadowLooper.idleMainLooper()

        await { text(21, R.id.widget_globaldata_current_cap) != null }
        assertEquals("GLOBAL (7 days)", text(21, R.id.global_widget_title))
        // The pattern accepts a euro amount ending in T or B, with or without a space before it,
        // e.g. €4.6T or €980 B, so the figure may vary with the data.
        assertTrue(text(21, R.id.widget_globaldata_current_cap)!!.matches(Regex("Mkt cap: €[0-9.,]+ ?[TB]")))
        assertTrue(text(21, R.id.widget_globaldata_current_vol)!!.startsWith("Vol 24h: €"))
        // no colours picked: the default background, which the default text colour reads on
        val background = view(21)!!.findViewById<ImageView>(R.id.widget_background_image).drawable as GradientDrawable
        assertEquals(app.getColor(R.color.colorDefaultWidgetBackground), background.color!!.defaultColor)
        assertTrue((view(21)!!.findViewById<ImageView>(R.id.sparkline_globaldata_cap).drawable as BitmapDrawable).bitmap != null)

        // a series missing one past point still gives the latest cap and volume
        val point = { t: Int, cap: Double -> mapOf("timestamp" to t, "cap" to cap, "vol" to cap / 20) }
        val series = mapOf("msg" to "OK", "data" to mapOf("crypto" to listOf(point(1, 4e12), point(2, 0.0), point(3, 5e12))))
        // The expected €4.6 prefix fits neither raw cap, 4e12 or 5e12, so the check covers the
        // conversion as well as the choice of point. until is checked inside the block, so the
        // redraw must happen while this reply is in force.
        Backend.answering("/api/global-charts", BackendStandIn.Reply.ok(series)) {
            WidgetHost.update(GlobalDataWidgetProvider::class.java, 21)
            assertTrue(until { text(21, R.id.widget_globaldata_current_cap)!!.startsWith("Mkt cap: €4.6") })
        }

        view(21)!!.findViewById<View>(R.id.widgetPair_clickable).performClick()
        ShadowLooper.idleMainLooper()
        val analysis = opened(MainActivity::class.java)
        assertEquals("marketanalysis", analysis.getStringExtra("fragmentToOpen"))
        assertEquals(1, analysis.getIntExtra("timescale", 0))
    }

    @Test
    fun portfolioWidgetShowsItsPortfolioToProUsers() {
        // The portfolios and coins are emptied first, so Main is the only portfolio.
        // updateCoinBalance is called on the managed copy that copyToRealm returns, inside the
        // same transaction, so the 0.5 balance is stored.
        AnalyticsTracker.getRealm().executeTransaction { r ->
            r.delete(PortfolioModel::class.java)
            r.delete(CoinEntity::class.java)
            r.copyToRealm(PortfolioModel("Main")).updateCoinBalance("bitcoin", 0.5)
        }
        // a free user's settings screen saves nothing, and the widget offers the upgrade
        placeAndSave(PortfolioWidgetProvider::class.java, WidgetPortfolioConfigActivity::class.java, 51)
        assertFalse(Prefs.contains("widget_portfolio_51_name"))
        WidgetHost.update(PortfolioWidgetProvider::class.java, 51)
        assertEquals("Upgrade to Pro", text(51, R.id.widgetLastUpdate))

        AppPrefs.getInstance().setCurrentPlan(PlanTier.Pro)
        placeAndSave(PortfolioWidgetProvider::class.java, WidgetPortfolioConfigActivity::class.java, 51)
        // half a bitcoin at the stand-in's price, with bitcoin's changes
        await { text(51, R.id.widgetPair_lastValue)?.isNotEmpty() == true }
        // $32,125 is the 0.5 balance times 64,250 per coin.
        assertEquals(listOf("Main", "$32,125", "+0.35% ↑", "+2.10% ↑", "-3.40% ↓"),
            listOf(R.id.widgetPortfolioName, R.id.widgetPair_lastValue, R.id.last1h, R.id.last24h, R.id.last7d).map { text(51, it) })

        view(51)!!.findViewById<View>(R.id.widgetPair_clickable).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("portfolio", opened(MainActivity::class.java).getStringExtra("fragmentToOpen"))
        assertEquals("Main", Prefs.getString("default_portfolio", ""))
    }

    @Test
    fun newsWidgetListsTheFeedItsServiceLoads() {
        placeAndSave(NewsWidgetProvider::class.java, WidgetNewsConfigActivity::class.java, 31)
        // The last-update text starts with an hour and minutes, e.g. 9:05 or 21:05, and may carry
        // more after them, so neither the clock nor the time format matters.
        assertTrue(text(31, R.id.widgetLastUpdate)!!.matches(Regex("\\d{1,2}:\\d{2}.*")))

        // the widget's list asks the service for its rows, on a thread of its own as the system does
        val adapter = Intent(app, NewsWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 31)
        val rows = Robolectric.setupService(NewsWidgetService::class.java).onGetViewFactory(adapter)
        // join waits for the thread to end, and the count is still awaited afterwards to cover
        // rows that arrive after onDataSetChanged returns.
        thread { rows.onCreate(); rows.onDataSetChanged() }.join()
        await { rows.count > 0 }
        var row: RemoteViews? = null
        thread { row = rows.getViewAt(0) }.join()
        // apply inflates the RemoteViews into a real view tree under a throwaway FrameLayout, so
        // the row's TextViews can be read like any view.
        val shown = row!!.apply(app, FrameLayout(app))
        assertEquals("XRP slips as traders take profits", shown.findViewById<TextView>(R.id.news_title).text.toString())
        assertEquals("Coin Desk Weekly", shown.findViewById<TextView>(R.id.news_source).text.toString())
    }

    @Test
    fun sameStyleForAllWidgetsReachesTheOtherKinds() {
        WidgetHost.place(MyWidgetProvider::class.java, 61)
        Prefs.putString("widget_61_crypto", "ETH")
        Prefs.putString("widget_61_id", "ethereum")
        // The news widget's text colour is written before its screen opens, so the screen starts
        // with that colour chosen; no background is written for it.
        Prefs.putInt("widget_news_62_textcolor", 0xFF123456.toInt())
        val news = Robolectric.buildActivity(WidgetNewsConfigActivity::class.java, WidgetHost.place(NewsWidgetProvider::class.java, 62)).setup().get()
        news.findViewById<SwitchCompat>(R.id.switch_widgetGlobalStyle).isChecked = true
        news.findViewById<View>(R.id.action_ok).performClick()
        // Idling runs the save's posted work before the two widgets' keys are compared. Those
        // reads use different defaults, 1 and 2, so a key missing on both sides cannot pass.
        ShadowLooper.idleMainLooper()

        // the coin widget takes the news screen's colours and is redrawn with them
        for (key in listOf("_bg", "_textcolor")) assertEquals(Prefs.getInt("widget_news_62$key", 1), Prefs.getInt("widget_61$key", 2))
        assertEquals(app.getColor(R.color.colorDefaultWidgetBackgroundWhite), Prefs.getInt("widget_61_bg", 0)) // no colour picked, by day
        await { text(61, R.id.widgetPair_lastPrice)?.isNotEmpty() == true }
        assertEquals(0xFF123456.toInt(), view(61)!!.findViewById<TextView>(R.id.widgetPair_lastPrice).currentTextColor)
    }
}
