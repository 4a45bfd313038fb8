/*
 * The views of the closable upgrade banner (layout alert_banner) that CancelableAlertDialog shows:
 * inflated for the given context without a parent, with its title, subtitle, upgrade and dismiss
 * buttons and the container that carries the banner's background.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.oblabex.cryptocyrrency.R

class AlertBannerBinding(context: Context) {

    private val root: View = LayoutInflater.from(context).inflate(R.layout.alert_banner, null, false)

    fun root(): View = root

    fun container(): View = root.findViewById(R.id.banner_container)

    fun title(): TextView = root.findViewById(R.id.banner_title)

    fun subtitle(): TextView = root.findViewById(R.id.banner_subtitle)

    fun upgradeButton(): View = root.findViewById(R.id.banner_upgrade)

    fun dismissButton(): View = root.findViewById(R.id.banner_dismiss)
}
