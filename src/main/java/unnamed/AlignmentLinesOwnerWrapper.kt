/*
 * Adapts an alignment-lines owner to oa by forwarding each lookup to the inherited members U2,
 * u1().h() and X.
 */
package unnamed

class AlignmentLinesOwnerWrapper(
    alignmentLinesOwner: pa
) : oa(alignmentLinesOwner) {
    override fun ux5.d(position: Long): Long {
        return U2(position)
    }

    override fun ux5.e(): Map<ma, Int> =
        u1().h()

    override fun ux5.i(alignmentLine: ma): Int =
        X(alignmentLine)
}
