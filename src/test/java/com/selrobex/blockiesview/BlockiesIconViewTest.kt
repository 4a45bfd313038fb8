/*
 * Draws BlockiesIconView into an 80 by 80 bitmap from a seed given as an XML attribute, then
 * compares the raw pixels. Native graphics mode makes Canvas actually fill the bitmap.
 */
package com.selrobex.blockiesview

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import com.oblabex.cryptocyrrency.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlockiesIconViewTest {

    /**
     * A null seed leaves the attribute out entirely, which the empty-seed test relies on.
     */
    private fun draw(seed: String?): Bitmap {
        val attrs = Robolectric.buildAttributeSet().apply { if (seed != null) addAttribute(R.attr.blockiesSeed, seed) }.build()
        val view = BlockiesIconView(ApplicationProvider.getApplicationContext(), attrs)
        view.measure(80, 80)
        view.layout(0, 0, 80, 80)
        return Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /**
     * Pixels are read row by row into a list of 6,400 ints, so two drawings compare with list
     * equality.
     */
    private fun pixels(b: Bitmap) = IntArray(80 * 80).also { b.getPixels(it, 0, 80, 0, 0, 80, 80) }.toList()

    @Test
    fun anAddressDrawsAStableIdenticonThatDiffersFromAnotherAddress() {
        val first = pixels(draw("0x8ba1f109551bd432803012645ac136ddd64dba72"))
        assertEquals(first, pixels(draw("0x8ba1f109551bd432803012645ac136ddd64dba72")))
        assertNotEquals(first, pixels(draw("0xab5801a7d398351b8be11c439e05c5b3259aec9b")))
        // more than the background and one colour: blocks of both colours are drawn, mirrored left to right
        assert(first.toSet().size >= 3)
        // Columns 20 and 59 mirror each other in an 80-pixel row, since 20 + 59 = 79.
        assertEquals(draw("0x8ba1f109551bd432803012645ac136ddd64dba72").getPixel(20, 40),
            draw("0x8ba1f109551bd432803012645ac136ddd64dba72").getPixel(59, 40))
    }

    @Test
    fun anEmptySeedTakesTheGeneratorsZeroPath() {
        // no seed: the generator stays at zero, every colour is black and every block is background
        val empty = pixels(draw(null))
        // Pixels of value 0, left transparent, are dropped, and every other pixel must be opaque
        // black.
        assertEquals(setOf(0xFF000000.toInt()), empty.filter { it != 0 }.toSet())
    }
}
