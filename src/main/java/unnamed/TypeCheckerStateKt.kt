/*
 * Builds a TypeCheckerState with type variables always allowed, passing the caller's flags through
 * and defaulting the context, preparator and refiner to their default instances.
 */
package unnamed

/**
 * Creates a new instance of TypeCheckerState that allows type variables.
 */
fun createTypeCheckerState(
    isErrorTypeEqualsToAnything: Boolean,
    isStubTypeEqualsToAnything: Boolean = true,
    typeSystemContext: TypeSystemContext = DefaultTypeSystemContext,
    kotlinTypePreparator: KotlinTypePreparator = KotlinTypePreparator.Default,
    kotlinTypeRefiner: KotlinTypeRefiner = KotlinTypeRefiner.Default
): TypeCheckerState {
    // Named arguments keep each flag bound to its matching parameter despite several adjacent
    // Booleans.
    return TypeCheckerState(
        isErrorTypeEqualsToAnything = isErrorTypeEqualsToAnything,
        isStubTypeEqualsToAnything = isStubTypeEqualsToAnything,
        allowedTypeVariable = true,
        typeSystemContext = typeSystemContext,
        kotlinTypePreparator = kotlinTypePreparator,
        kotlinTypeRefiner = kotlinTypeRefiner
    )
}
