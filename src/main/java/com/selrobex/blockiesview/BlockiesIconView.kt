/*
 * Draws a grid of square blocks from a BlockiesIconData over a background fill, where each cell's
 * block type picks one of two colour paints or none. XML attributes set the initial data, size and
 * corner radius, and the setters replace the data and rebuild the view. Block rectangles depend on
 * the view width, so buildBlocks runs from onSizeChanged and after every data change, and onDraw
 * only replays the cached list. A rounded clip path, inset from the edges, trims everything drawn,
 * and optional shade and highlight gradients are drawn on top.
 */
package com.selrobex.blockiesview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.floor
import kotlin.math.sqrt
import unnamed.BlockiesIconData
import com.oblabex.cryptocyrrency.R

class BlockiesIconView : View {
    /**
     * Stays null until buildBlocks or setCornerRadius first runs, and onDraw draws unclipped until
     * then.
     */
    private var clipPath: Path? = null

    private val color1Paint: Paint
    private val backgroundPaint: Paint
    private val color2Paint: Paint
    private val bounds: RectF
    private var shadePaint: Paint
    private var highlightPaint: Paint

    /**
     * Cached draw list that addBlocks rebuilds in full; cells whose type is not 1 or 2 get no
     * entry, so the background shows through there.
     */
    private var blocks: ArrayList<BlockDrawInfo>
    private var gradientEnabled = false
    private var size: Int
    private var cornerRadius: Float
    private var iconData: BlockiesIconData

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        color1Paint =
            Paint().apply {
                style = Paint.Style.FILL
            }
        backgroundPaint =
            Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
            }
        color2Paint =
            Paint().apply {
                style = Paint.Style.FILL
            }
        shadePaint =
            Paint().apply {
                isAntiAlias = true
                isDither = true
            }
        highlightPaint =
            Paint().apply {
                isDither = true
            }
        bounds = RectF()
        blocks = ArrayList()

        size = DEFAULT_SIZE
        cornerRadius = 0f
        var seed = ""
        var color1 = 0
        var bgColour = 0
        var color2 = 0

        // Reads the XML attributes; recycle sits in finally so the TypedArray is released even if
        // a read throws.
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.BlockiesIconView,
            0,
            0,
        ).apply {
            try {
                cornerRadius = getDimension(R.styleable.BlockiesIconView_blockiesCornerRadius, 0f)
                size = getInt(R.styleable.BlockiesIconView_blockiesSize, DEFAULT_SIZE)
                seed = getString(R.styleable.BlockiesIconView_blockiesSeed) ?: ""
                color1 = getColor(R.styleable.BlockiesIconView_blockiesColor, 0)
                bgColour = getColor(R.styleable.BlockiesIconView_blockiesColor1, 0)
                color2 = getColor(R.styleable.BlockiesIconView_blockiesColor2, 0)
            } finally {
                recycle()
            }
        }

        iconData =
            BlockiesIconData(
                seed = seed,
                size = size,
                color = color1,
                color1 = bgColour,
                color2 = color2,
            )
        // Blocks are not built here because the width is still 0; the first onSizeChanged builds
        // them.
        updatePaints()
    }

    private fun buildBlocks() {
        val width = width
        val height = height

        updateClipPath(width = width, height = height)

        val blockTypes = iconData.blockTypes
        // Treats the block types as a square grid: 64 types give 8 per row, so a 400 px wide view
        // gets 50 px blocks.
        val blockSize = width / sqrt(blockTypes.size.toDouble())

        addBlocks(blockTypes = blockTypes, blockSize = blockSize, width = width)
        updateGradients(width = width, height = height, blockSize = blockSize)
    }

    private fun addBlocks(
        blockTypes: IntArray,
        blockSize: Double,
        width: Int,
    ) {
        blocks = ArrayList()
        for (i in blockTypes.indices) {
            // Lays the cells out as one run of length i*blockSize and wraps it by the width: with
            // 50 px blocks on 400 px, i = 9 gives pos 450, row 1 and col 50, so the rect spans
            // 50,50 to 100,100.
            val pos = i * blockSize
            val row = floor(pos / width.toDouble())
            val col = pos % width.toDouble()

            val blockRect =
                RectF(
                    col.toFloat(),
                    (row * blockSize).toFloat(),
                    (col + blockSize).toFloat(),
                    (row * blockSize + blockSize).toFloat(),
                )

            when (blockTypes[i]) {
                2 ->
                    blocks.add(
                        BlockDrawInfo(
                            rect = blockRect,
                            paint = color2Paint,
                        ),
                    )

                1 ->
                    blocks.add(
                        BlockDrawInfo(
                            rect = blockRect,
                            paint = color1Paint,
                        ),
                    )

                else -> Unit
            }
        }
    }

    private fun updateClipPath(
        width: Int,
        height: Int,
    ) {
        val clipPath = Path()
        this.clipPath = clipPath
        // Insets the clip by half of 10 px on each side, so a 100 px wide view clips to x 5..95
        // before the corners are rounded.
        val totalSpacing = 10f
        val padding = totalSpacing / 2
        val clipBounds =
            RectF(
                padding,
                padding,
                width.toFloat() - padding,
                height.toFloat() - padding,
            )
        clipPath.addRoundRect(
            clipBounds,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW,
        )
    }

    private fun updateGradients(
        width: Int,
        height: Int,
        blockSize: Double,
    ) {
        // Both shaders span one block height: the shade fades from dark at the bottom edge upward,
        // and the highlight fades from translucent white at the top edge downward.
        if (gradientEnabled) {
            val gradient1Colors = intArrayOf(Color.argb(200, 50, 50, 50), Color.argb(100, 0, 0, 0), 0)
            val gradient1Stops = floatArrayOf(.2f, .35f, 1f)
            val gradientShader1 =
                LinearGradient(
                    (width / 2).toFloat(),
                    height.toFloat(),
                    (width / 2).toFloat(),
                    (height - blockSize).toFloat(),
                    gradient1Colors,
                    gradient1Stops,
                    Shader.TileMode.CLAMP,
                )
            shadePaint.shader = gradientShader1

            val gradient2Colors = intArrayOf(Color.argb(100, 255, 255, 255), 0)
            val gradientShader2 =
                LinearGradient(
                    (width / 2).toFloat(),
                    0F,
                    (width / 2).toFloat(),
                    blockSize.toFloat(),
                    gradient2Colors,
                    null,
                    Shader.TileMode.CLAMP,
                )
            highlightPaint.shader = gradientShader2
        }
    }

    private fun updatePaints() {
        color1Paint.color = iconData.color1
        backgroundPaint.color = iconData.backgroundColor

        color2Paint.color = iconData.color2
    }

    /**
     * Called only from onSizeChanged, so bounds stays empty until the view is laid out.
     */
    private fun updateBounds() = bounds.set(0f, 0f, width.toFloat(), height.toFloat())

    fun updateIcon(
        seed: String,
        size: Int,
    ) {
        // Only seed and size are passed, so the colours read from XML attributes are not carried
        // into the new data.
        iconData =
            BlockiesIconData(
                seed = seed,
                size = size,
            )
        updatePaints()
        buildBlocks()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clipping first gives the background, blocks and overlays all the rounded, inset shape.
        if (clipPath != null) {
            canvas.clipPath(clipPath!!)
        }

        canvas.drawRect(bounds, backgroundPaint)

        for (block in blocks) {
            canvas.drawRect(block.rect, block.paint)
        }

        if (gradientEnabled) {
            canvas.drawRect(bounds, shadePaint)

            canvas.drawRect(bounds, highlightPaint)
        }
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        // Bounds must be updated before drawing, and the blocks depend on the new width.
        updateBounds()
        buildBlocks()
    }

    fun setBlockiesIconData(blockiesIconData: BlockiesIconData) {
        iconData = blockiesIconData
        updatePaints()
        buildBlocks()
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        // Only the clip path is rebuilt, since block rectangles do not depend on the radius.
        updateClipPath(width = width, height = height)
        invalidate()
    }

    fun setSeed(address: String) {
        // Keeps the current size field, which comes from the XML attribute or DEFAULT_SIZE.
        updateIcon(address, size)
        updatePaints()
        invalidate()
    }

    private data class BlockDrawInfo(
        val rect: RectF,
        val paint: Paint,
    )

    companion object {
        private const val DEFAULT_SIZE = 10
    }
}
