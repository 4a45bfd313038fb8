package com.oblabex.cryptocyrrency.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.oblabex.cryptocyrrency.app.App
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.Executors

/** The home screen for the widget tests: places widgets as a launcher does and shows what they draw. */
object WidgetHost {
    val app: App get() = ApplicationProvider.getApplicationContext()
    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(app)
    private var workFor: App? = null

    /**
     * Binds the id to the provider and returns the intent that opens the settings screen its
     * provider file names.
     */
    fun place(provider: Class<out AppWidgetProvider>, id: Int): Intent {
        // WorkManager and AsyncTask's queue outlive a test: each test's app gets its own
        if (workFor !== app) {
            WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
            ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor())
            deliverExplicitly()
            workFor = app
        }
        val component = ComponentName(app, provider)
        val info = AppWidgetProviderInfo()
        info.provider = component
        info.providerInfo = app.packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA)
        shadowOf(manager).addInstalledProvider(info)
        shadowOf(manager).bindAppWidgetId(id, component)
        val xml = app.resources.getXml(info.providerInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        while (xml.name != "appwidget-provider") xml.next()
        val configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure")
        return Intent().setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
    }

    /**
     * Robolectric hands a broadcast to every receiver whose filter has the action, Android an
     * explicit one only to the receiver named (whatever its filter): each provider is put behind
     * a receiver that passes on what is meant for it, the system's widget actions included.
     */
    private fun deliverExplicitly() {
        for (wrapper in shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is AppWidgetProvider }) {
            val provider = wrapper.broadcastReceiver
            app.unregisterReceiver(provider)
            val filter = IntentFilter(wrapper.intentFilter)
            listOf(AppWidgetManager.ACTION_APPWIDGET_ENABLED, AppWidgetManager.ACTION_APPWIDGET_DISABLED, AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .forEach { filter.addAction(it) }
            app.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.component == null || intent.component!!.className == provider.javaClass.name) provider.onReceive(context, intent)
                }
            }, filter, Context.RECEIVER_NOT_EXPORTED)
        }
    }

    /** The update broadcast a provider gets for its widgets (from the system, a settings screen or a refresh). */
    fun update(provider: Class<out AppWidgetProvider>, vararg ids: Int) {
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        ShadowLooper.idleMainLooper()
    }

    fun view(id: Int): View? = shadowOf(manager).getViewFor(id)

    fun text(id: Int, viewId: Int): String? = view(id)?.findViewById<TextView>(viewId)?.text?.toString()
}
