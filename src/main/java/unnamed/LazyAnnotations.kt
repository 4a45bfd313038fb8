/*
 * Presents an owner's annotations as a dk collection, converting each raw annotation through a
 * memoized function built from the context so that repeated lookups reuse results.
 */
package unnamed

class LazyAnnotations(
    private val context: yo4,
    private val annotationOwner: na4,
    private val useCache: Boolean = false
) : dk {
    private val annotationsCache: ff5<ia4, sj> = context.a().u().g { annotation ->
        ma4.a.e(annotation, context, useCache)
    }

    /**
     * A hit on the owner is converted through the cache, and ma4.a.a builds the result when the
     * owner has none.
     */
    override fun a(fqName: a13) = annotationOwner.a(fqName)?.let(annotationsCache)
        ?: ma4.a.a(fqName, annotationOwner, context)

    override fun isEmpty(): Boolean = annotationOwner.annotations.isEmpty() && !annotationOwner.H()

    /**
     * Maps the owner's annotations through the cache, combines them with the one ma4.a.a builds
     * for x78.a.y, and hands the result to pu7.r.
     */
    override fun iterator(): Iterator<sj> {
        return pu7.r(
            pu7.B(
                pu7.y(
                    annotationOwner.annotations.asSequence(),
                    annotationsCache
                ),
                ma4.a.a(x78.a.y, annotationOwner, context)
            )
        ).iterator()
    }
}
