/*
 * Base of the app's Compose dialogs: a DialogFragment whose window shows what Content draws, in the
 * Material theme, on a transparent ground (the content paints its own). cancelable decides whether
 * back or a tap outside closes it. identityTabFeature records that the user has seen a feature's tip.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

abstract class BaseComposeDialog(private val cancelable: Boolean) : DialogFragment() {

    @Composable
    abstract fun Content()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = cancelable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    this@BaseComposeDialog.Content()
                }
            }
        }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)

    /** Stores whether the tip of the feature has been seen, so it is not offered again. */
    protected fun identityTabFeature(type: FeatureType, seen: Boolean) {
        when (type) {
            FeatureType.TradeView -> AppPrefs.getInstance().setTradeViewFeature(TradeViewFeature(seen))
        }
    }
}
