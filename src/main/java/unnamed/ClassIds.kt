/*
 * Builds, once at object initialization, a fixed set of top-level ClassIds from PrimitiveType.f
 * mapped through StandardNames.c plus three FqNames. Both accessors return that same set.
 */
package unnamed

object ClassIds {

    /**
     * LinkedHashSet keeps insertion order and drops duplicate ids.
     */
    private val SAFE_CLASS_IDS: Set<ClassId> =
        (PrimitiveType.f.map { StandardNames.c(it) } +
            StandardNames.FqNames.h.toSafe() +
            StandardNames.FqNames.j.toSafe() +
            StandardNames.FqNames.s.toSafe()
        ).mapTo(LinkedHashSet(), ClassId::topLevel)

    fun classIds(): Set<ClassId> = SAFE_CLASS_IDS

    fun allClassIds(): Set<ClassId> = SAFE_CLASS_IDS
}
