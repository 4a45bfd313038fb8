/*
 * Builds and combines TextUnit values packed into one Long: the unit type sits in the high bits
 * and the float's raw bits in the low 32. The sp factories and lerp all construct results through
 * packFloat, and lerp first checks its operands with checkArithmeticOperands.
 */
package unnamed

/**
 * Creates a TextUnit with the given value and unit type.
 */
fun TextUnit(value: Float, type: TextUnitType): TextUnit = packFloat(type.type, value)

/**
 * Creates a TextUnit with given value in sp.
 */
// 0x1_0000_0000L is the raw unit type of sp.
fun Float.toSp(): TextUnit = packFloat(0x1_0000_0000L, this)

/**
 * Creates a TextUnit with given value in sp.
 */
fun Int.toSp(): TextUnit = packFloat(0x1_0000_0000L, toFloat())

/**
 * Creates a TextUnit with given value in sp.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Double.toSp(): TextUnit = packFloat(0x1_0000_0000L, toFloat())

/**
 * Returns `true` if this [TextUnit] has no unit type.
 */
inline val TextUnit.isUnspecified: Boolean get() = rawType == 0L

/**
 * Throws IllegalArgumentException unless both units are specified and share the same type.
 */
fun checkArithmeticOperands(a: TextUnit, b: TextUnit) {
    require(!a.isUnspecified && !b.isUnspecified) {
        "Cannot perform operation for Unspecified type."
    }
    require(a.type == b.type) {
        "Cannot perform operation for ${a.type} and ${b.type}"
    }
}

/**
 * Linearly interpolate between [start] and [stop] using [fraction].
 */
fun lerp(start: TextUnit, stop: TextUnit, fraction: Float): TextUnit {
    checkArithmeticOperands(start, stop)
    // The result keeps start's raw type, which the check proved equal to stop's. For example, lerp
    // of 10sp and 20sp at 0.5 gives 15sp.
    return packFloat(start.rawType, lerp(start.value, stop.value, fraction))
}

// Keeps the unit type in the high bits and the float's bits in the low 32 bits.
fun packFloat(unitType: Long, v: Float): TextUnit =
    TextUnit(unitType or (v.toBits().toLong() and 0xFFFFFFFFL))
