/*
 * A tooltip bubble pointing at a view: a text in a coloured box with a small arrow towards the
 * anchor, shown above or below it (gravity TOP or BOTTOM) in a popup window. Cancelable tooltips
 * close when tapped; outside-touchable ones also close on a tap elsewhere. A transparent overlay
 * leaves the screen behind as it is; otherwise it is dimmed while the tooltip shows.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Every view is built once, in init at build time. show and dismiss only place and remove the same
 * popup, so one tooltip can be shown again.
 */
class FilterTooltip private constructor(private val builder: Builder) {

    private val popup: PopupWindow

    init {
        val context = builder.context
        // Sizes are in dp and scaled by density. At density 2.0, the 8 dp padding is 16 px and the
        // 10 dp arrow is 20 px.
        val density = context.resources.displayMetrics.density
        val box = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val text = TextView(context).apply {
            text = builder.text
            setTextColor(builder.textColor)
            val pad = (8 * density).toInt()
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(builder.backgroundColor)
                cornerRadius = 6 * density
            }
        }
        // The arrow is a small square turned 45 degrees. The negative margin of half its size (10
        // px for a 20 px arrow) pulls it halfway under the text box, so only a triangular tip
        // sticks out.
        val arrow = View(context).apply {
            background = ColorDrawable(builder.arrowColor)
            rotation = 45f
        }
        val arrowSize = (10 * density).toInt()
        val arrowParams = LinearLayout.LayoutParams(arrowSize, arrowSize).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            if (builder.gravity == Gravity.TOP) topMargin = -arrowSize / 2 else bottomMargin = -arrowSize / 2
        }
        // TOP puts the tooltip above the anchor, so the arrow goes below the text and points down
        // at it. Otherwise the arrow sits on top and points up.
        if (builder.gravity == Gravity.TOP) {
            box.addView(text)
            box.addView(arrow, arrowParams)
        } else {
            box.addView(arrow, arrowParams)
            box.addView(text)
        }
        if (builder.cancelable) box.setOnClickListener { dismiss() }
        popup = PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Focus follows outside touch, so a tap elsewhere closes the popup. The transparent
            // background drawable is there because PopupWindow needs one to handle outside
            // touches.
            isOutsideTouchable = builder.outsideTouchable
            isFocusable = builder.outsideTouchable
            setBackgroundDrawable(ColorDrawable(0))
            // Animation style 0 turns off the window's show and hide animation.
            if (!builder.animated) animationStyle = 0
        }
    }

    fun show() {
        // Without an anchor, show does nothing.
        val anchor = builder.anchor ?: return
        if (builder.gravity == Gravity.TOP) {
            // The content is measured first to get its natural height before it is shown.
            // showAsDropDown puts the popup below the anchor, so the offset lifts it by both
            // heights. For a 48 px anchor and a 60 px tooltip, y is -108, which puts the tooltip's
            // bottom at the anchor's top.
            popup.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            popup.showAsDropDown(anchor, 0, -(anchor.height + popup.contentView.measuredHeight))
        } else {
            popup.showAsDropDown(anchor)
        }
        // Dimming runs after show, because the popup's window and its layout params exist only
        // once it is shown.
        if (!builder.transparentOverlay) dimBehind()
    }

    fun isShowing(): Boolean = popup.isShowing

    fun dismiss() {
        popup.dismiss()
    }

    private fun dimBehind() {
        val root = popup.contentView.rootView
        // If the root view does not carry window layout params, the screen is left undimmed.
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.3f
        builder.context.getSystemService(WindowManager::class.java)?.updateViewLayout(root, params)
    }

    /**
     * By default the tooltip sits below the anchor, closes on a tap on it or elsewhere, has no
     * animation, does not dim, and shows white text on black.
     */
    class Builder(internal val context: Context) {
        internal var anchor: View? = null
        internal var text: CharSequence = ""
        internal var gravity = Gravity.BOTTOM
        internal var cancelable = true
        internal var outsideTouchable = true
        internal var animated = false
        internal var transparentOverlay = true
        /**
         * Colours are ARGB ints. 0xFFFFFFFF is a Long literal, and toInt keeps its bits as a
         * negative Int.
         */
        internal var textColor = 0xFFFFFFFF.toInt()
        internal var backgroundColor = 0xFF000000.toInt()
        internal var arrowColor = 0xFF000000.toInt()

        fun anchorView(view: View) = apply { anchor = view }
        fun text(text: CharSequence) = apply { this.text = text }
        fun gravity(gravity: Int) = apply { this.gravity = gravity }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setOutsideTouchable(touchable: Boolean) = apply { outsideTouchable = touchable }
        fun animated(animated: Boolean) = apply { this.animated = animated }
        fun transparentOverlay(transparent: Boolean) = apply { transparentOverlay = transparent }
        fun textColor(color: Int) = apply { textColor = color }
        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        fun arrowColor(color: Int) = apply { arrowColor = color }
        fun build() = FilterTooltip(this)
    }
}
