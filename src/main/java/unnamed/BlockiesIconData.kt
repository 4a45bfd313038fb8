/*
 * The identicon ("blockie") of a seed such as a wallet address: a size x size grid, mirrored left to
 * right, whose cells are 0 (background), 1 (main colour) or 2 (spot colour), and the three colours.
 * Everything comes from one xorshift generator seeded by the string, so the same seed always gives
 * the same picture; a colour passed as 0 is drawn from the generator, any other is kept.
 */
package unnamed

import androidx.core.graphics.ColorUtils
import kotlin.math.ceil
import kotlin.math.floor

class BlockiesIconData(
    seed: String,
    size: Int = 8,
    color: Int = 0,
    color1: Int = 0,
    color2: Int = 0,
) {
    private val randSeed = IntArray(4)

    val color1: Int
    val backgroundColor: Int
    val color2: Int
    val blockTypes: IntArray

    init {
        for (i in seed.indices) {
            val j = i % 4
            randSeed[j] = (randSeed[j] shl 5) - randSeed[j] + seed[i].code
        }
        this.color1 = if (color != 0) color else nextColor()
        backgroundColor = if (color1 != 0) color1 else nextColor()
        this.color2 = if (color2 != 0) color2 else nextColor()
        blockTypes = nextBlocks(size)
    }

    private fun nextDouble(): Double {
        val t = randSeed[0] xor (randSeed[0] shl 11)
        randSeed[0] = randSeed[1]
        randSeed[1] = randSeed[2]
        randSeed[2] = randSeed[3]
        randSeed[3] = randSeed[3] xor (randSeed[3] shr 19) xor t xor (t shr 8)
        return (randSeed[3].toLong() and 0xffffffffL).toDouble() / 2147483648.0
    }

    private fun nextColor(): Int {
        val hue = floor(nextDouble() * 360).toFloat()
        val saturation = (nextDouble() * 60 + 40).toFloat() / 100f
        val lightness = ((nextDouble() + nextDouble() + nextDouble() + nextDouble()) * 25).toFloat() / 100f
        return ColorUtils.HSLToColor(floatArrayOf(hue, saturation, lightness.coerceAtMost(1f)))
    }

    private fun nextBlocks(size: Int): IntArray {
        val dataWidth = ceil(size / 2.0).toInt()
        val mirrorWidth = size - dataWidth
        val blocks = IntArray(size * size)
        for (y in 0 until size) {
            val row = IntArray(dataWidth) { floor(nextDouble() * 2.3).toInt() }
            for (x in 0 until size) {
                blocks[y * size + x] = if (x < dataWidth) row[x] else row[mirrorWidth - 1 - (x - dataWidth)]
            }
        }
        return blocks
    }
}
