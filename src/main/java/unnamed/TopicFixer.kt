/*
 * Puts the device's push topics right when the server says they are wrong (push
 * "fix_wrong_topic_subscriptions"): the promotion topics of every plan but the current one are left,
 * then the promotion topics of the current plan and the news topic of the chosen frequency are
 * taken again.
 */
package unnamed

import com.oblabex.cryptocyrrency.app.App

object TopicFixer {

    fun fix() {
        val region = RegionProvider().getRegion()
        val plan = AppPrefs.getPlan()
        for (other in PlanTier.entries) {
            if (other != plan) ChainUiUtils.unsubscribePromotionsForUser(other, region)
        }
        ChainUiUtils.subscribePromotions(App.appContext)
        ChainUiUtils.subscribeNewsByFrequency(Prefs.getInt(SettingKey.NewsNotifyFrequency.key, 2))
    }
}
