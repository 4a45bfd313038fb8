/*
 * Builds new JavaResolverContext values from an existing one. Each copies the components, the type
 * parameter resolver and the default-qualifier delegate, replacing one of them. New defaults are
 * computed lazily without synchronization. They merge the current context's defaults with extra
 * annotations through the qualifier resolver, so the merge runs only when the value is read.
 */
package unnamed

fun JavaResolverContext.withTypeParameterResolver(typeParameterResolver: TypeParameterResolver) =
    JavaResolverContext(
        this.components,
        typeParameterResolver,
        delegateForDefaultTypeQualifiers
    )

private fun JavaResolverContext.createResolverContext(
    containingDeclaration: ContainingDeclaration,
    typeParameterOwner: TypeParameterOwner?,
    index: Int,
    delegateForDefaultTypeQualifiers: Lazy<AnnotationsValue>
): JavaResolverContext {
    val components = this.components
    // A new LazyTypeParameterResolver is made only when an owner is given; otherwise the parent's
    // resolver is kept.
    val typeParameterResolver = if (typeParameterOwner != null) {
        LazyTypeParameterResolver(this, containingDeclaration, typeParameterOwner, index)
    } else {
        this.typeParameterResolver
    }
    return JavaResolverContext(
        components, typeParameterResolver, delegateForDefaultTypeQualifiers
    )
}

/**
 * Unlike withTypeParameterOwner, this also merges the declaration's own annotations into the
 * default qualifiers.
 */
fun JavaResolverContext.withContainingDeclaration(
    containingDeclaration: AnnotatedDeclaration,
    typeParameterOwner: TypeParameterOwner? = null,
    index: Int = 0,
) =
    createResolverContext(
        containingDeclaration,
        typeParameterOwner,
        index,
        lazy(LazyThreadSafetyMode.NONE) {
            // The lambda captures the receiver, so the merge starts from the parent context's
            // defaults.
            resolveAnnotations(containingDeclaration.annotations)
        }
    )

fun JavaResolverContext.withTypeParameterOwner(
    containingDeclaration: ContainingDeclaration,
    typeParameterOwner: TypeParameterOwner,
    index: Int = 0,
) =
    createResolverContext(
        containingDeclaration,
        typeParameterOwner,
        index,
        this.delegateForDefaultTypeQualifiers
    )

fun JavaResolverContext.resolveAnnotations(additionalAnnotations: AnnotationSet) =
    this.components.qualifierResolver.mergeQualifiers(
        this.defaultTypeQualifiers, additionalAnnotations
    )

fun JavaResolverContext.withAdditionalAnnotations(additionalAnnotations: AnnotationSet): JavaResolverContext {
    // An empty set returns the same instance, which avoids a needless lazy merge.
    if (additionalAnnotations.isEmpty()) return this
    return JavaResolverContext(
        this.components,
        this.typeParameterResolver,
        lazy(LazyThreadSafetyMode.NONE) {
            resolveAnnotations(additionalAnnotations)
        }
    )
}

fun JavaResolverContext.withComponents(components: ContextComponents) =
    JavaResolverContext(
        components, this.typeParameterResolver, this.delegateForDefaultTypeQualifiers
    )
