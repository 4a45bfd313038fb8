/*
 * Holds a 2D velocity in a single Long: the getters read x from the upper 32 bits and y from the
 * lower 32 bits as raw float bits. Every operation unpacks both axes, computes new floats and
 * repacks them through VelocityPacking.pack. Values are never changed in place.
 */
package unnamed

/**
 * The constructor is private, so every value comes from the operators, copy or Zero, and all of
 * them build the packed Long through VelocityPacking.pack.
 */
inline class VelocityVector private constructor(private val packedValue: Long) {

    /**
     * The velocity along the x-axis in pixels per second.
     */
    val x: Float
        get() = Float.fromBits((packedValue shr 32).toInt())

    /**
     * The velocity along the y-axis in pixels per second.
     */
    val y: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFFL).toInt())

    /**
     * Subtract another VelocityVector to get the delta between them.
     *
     * @param other The other velocity vector
     * @return This - other
     */
    operator fun minus(other: VelocityVector): VelocityVector {
        // Each axis is handled on its own, so (5, 3) minus (2, 1) gives (3, 2).
        return VelocityVector(VelocityPacking.pack(x - other.x, y - other.y))
    }

    /**
     * Add another VelocityVector to this.
     *
     * @param other The other velocity vector
     * @return This + other
     */
    operator fun plus(other: VelocityVector): VelocityVector {
        return VelocityVector(VelocityPacking.pack(x + other.x, y + other.y))
    }

    /**
     * Multiply this velocity vector by a scaling factor, [factor].
     *
     * @param factor The factor by which to multiply the velocity
     * @return This * factor
     */
    operator fun times(factor: Float): VelocityVector {
        // Both axes use the same factor, so (2, -4) times 0.5 gives (1, -2).
        return VelocityVector(VelocityPacking.pack(x * factor, y * factor))
    }

    /**
     * Create a copy of VelocityVector with the given values. The provided values for `x` and `y`
     * are in pixels per second.
     *
     * @param x The new x-axis value, replaces the current ([x]) when provided
     * @param y The new y-axis value, replaces the current ([y]) when provided
     */
    fun copy(
        x: Float = this.x,
        y: Float = this.y,
    ): VelocityVector {
        return VelocityVector(VelocityPacking.pack(x, y))
    }

    override fun toString(): String {
        // Shows both axes with units, for example (1.5, -2.0) px/sec.
        return "($x, $y) px/sec"
    }

    companion object {
        /**
         * A vector with 0 px/sec in both axes.
         */
        val Zero = VelocityVector(VelocityPacking.pack(0f, 0f))
    }
}
