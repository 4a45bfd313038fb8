/*
 * One row of a CustomBarChart, drawn as a single view (the chart adds each row to itself): the
 * name, a bar whose length is the share relative to the largest share in the chart, and the share
 * in percent with two decimals.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.oblabex.cryptocyrrency.R
import java.util.Locale

class ChartBarView(context: Context, attrs: AttributeSet?, private val item: CoinShare) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorText)
        textSize = 13 * resources.displayMetrics.scaledDensity
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.graphic_curve_color)
    }

    private val percentText: String = String.format(Locale.getDefault(), "%.2f%%", item.share)

    /** The bar's part of the track: 1 for the largest share. */
    private val fraction: Float
        get() {
            val max = if (item.maxShare > 0f) item.maxShare else item.share
            return if (max > 0f) item.share.coerceAtMost(max) / max else 0f
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (24 * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val nameWidth = 96 * density
        val percentWidth = 64 * density
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(item.name, 0f, baseline, textPaint)
        val track = (width - nameWidth - percentWidth).coerceAtLeast(0f)
        canvas.drawRect(nameWidth, height / 2f - 6 * density, nameWidth + track * fraction, height / 2f + 6 * density, barPaint)
        canvas.drawText(percentText, width - textPaint.measureText(percentText), baseline, textPaint)
    }
}
