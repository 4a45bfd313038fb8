/*
 * Checks a 4x4 matrix stored row-major in 16 floats, reading element (i, j) at index i*4+j.
 */
package unnamed

/**
 * Returns true if this is an identity matrix.
 */
internal fun FloatArray.isIdentity(): Boolean {
    for (i in 0..3) {
        for (j in 0..3) {
            val expectedValue = if (i == j) 1f else 0f
            // The comparison is exact, so 0.9999f on the diagonal fails.
            if (this[i * 4 + j] != expectedValue) {
                return false
            }
        }
    }
    return true
}
