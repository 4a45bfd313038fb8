/*
 * A clickable chip with a colored indicator, a tinted background, a title and a percentage. bind
 * stores the color, tints the background with a blend of it, and sets both texts.
 * applyResourceColors and applyColorValue then switch the indicator and text between theme colors
 * and the stored color. Clicks go to the chip listener.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.oblabex.cryptocyrrency.R
import java.math.BigDecimal
import java.math.RoundingMode

class ChipView(context: Context, val attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val indicator: View
    private val tintView: View
    private val titleView: TextView
    private val percentView: TextView

    internal var chipClickListener: ChipClickListener? = null

    /**
     * Null until the first bind, and applyColorValue does nothing while it is null.
     */
    private var colorValue: Int? = null

    init {
        View.inflate(context, R.layout.view_chip, this)
        indicator = findViewById(R.id.chip_indicator)
        tintView = findViewById(R.id.chip_tint)
        titleView = findViewById(R.id.chip_title)
        percentView = findViewById(R.id.chip_percentage)

        // The listener is read at click time, so it can be assigned after construction or changed
        // later.
        setOnClickListener {
            chipClickListener?.onChipClicked(this@ChipView)
        }
    }

    fun applyResourceColors() {
        indicator.setBackgroundTintList(resources.getColorStateList(
            R.color.chip_indicator_tint, context.theme))

        titleView.setTextColor(resources.getColor(
            R.color.chip_text, context.theme))

        percentView.setTextColor(resources.getColor(
            R.color.chip_text, context.theme))
    }

    fun applyColorValue() {
        colorValue?.let { color ->
            indicator.setBackgroundTintList(ColorStateList.valueOf(color))
            titleView.setTextColor(Color.WHITE)
            percentView.setTextColor(Color.WHITE)
        }
    }

    fun bind(color: Int, name: String, percentage: Float) {
        if (this.colorValue != color) {
            this.colorValue = color
        }

        tintView.setBackgroundTintList(
            ColorStateList.valueOf(
                ColorBlender.blend(color, Color.WHITE, 0.2f)
            )
        )

        titleView.text = (name)
        // Rounds the float's shortest decimal form down to two decimals, so 12.349 shows as 12.34%
        // and -1.001 shows as -1.01%.
        percentView.text = "${BigDecimal(percentage.toString())
            .setScale(2, RoundingMode.FLOOR)}%"
    }
}
