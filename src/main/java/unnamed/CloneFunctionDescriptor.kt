/*
 * i() returns a one-element list holding a function named clone. That function is created by
 * tz7.s1 on l() and then set up by Y0 with three empty lists, ck5.OPEN and the results of l().Q0()
 * and gu1.j(l()).i(). The name is built once in the companion and exposed by getCloneName.
 */
package unnamed

import org.jetbrains.annotations.NotNull

class CloneFunctionDescriptor(
    @NotNull storageManager: ya8,
    @NotNull containingClass: ln0
) :
    wl3(storageManager, containingClass) {
    override fun i(): List<li3> {
        val cloneFunction = tz7.s1(
            l(),
            dk.I8.b(),
            cloneName,
            vf0.a.DECLARATION,
            j58.a
        )
        cloneFunction.Y0(
            null,
            l().Q0(),
            emptyList(),
            emptyList(),
            emptyList(),
            gu1.j(l()).i(),
            ck5.OPEN,
            hu1.c_3
        )
        return listOf(cloneFunction)
    }

    companion object {
        @NotNull
        private val cloneName: pq5 = pq5.g("clone")

        @NotNull
        fun getCloneName(): pq5 {
            return cloneName
        }
    }
}
