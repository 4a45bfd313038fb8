/*
 * Stores a text size as one Long that packs a unit type and a float value. It decodes both parts
 * on read and formats them as sp, em or Unspecified.
 */
package unnamed

@kotlin.jvm.JvmInline
value class TextUnit internal constructor(internal val packedValue: Long) {
    // The upper 32 bits hold the unit type, the lower 32 bits the float value.
    val rawType: Long
        get() = packedValue and 0xFF00000000L

    /**
     * Shifts the masked type bits down into an index into TextUnitTypes: 0 is Unspecified, 1 is Sp
     * and 2 is Em.
     */
    val type: TextUnitType
        get() = TextUnitTypes[(rawType ushr 32).toInt()]

    /**
     * Reinterprets the low 32 bits as IEEE float bits. For example, low bits 0x41800000 read as
     * 16.0.
     */
    val value: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    override fun toString(): String {
        return when (type) {
            TextUnitType.Unspecified -> "Unspecified"
            TextUnitType.Sp -> "$value.sp"
            TextUnitType.Em -> "$value.em"
            else -> "Invalid"
        }
    }

    companion object {
        private val TextUnitTypes = arrayOf(TextUnitType.Unspecified, TextUnitType.Sp, TextUnitType.Em)

        val Unspecified: TextUnit = pack(0L, Float.NaN)
    }
}
