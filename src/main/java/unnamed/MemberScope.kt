/*
 * Declares lookup of variables and functions by name within a scope, plus a name set for each
 * kind; EmptyMemberScope answers every name set with an empty set, and ALL_NAMES_FILTER is a
 * predicate that accepts any name.
 */
package unnamed

/** A scope whose members can be looked up by name. */
interface MemberScope : ResolutionScope {
    /** Get all function names that this scope knows about */
    val functionNames: Set<Name>

    /** Extract all variables with the given name from this scope */
    fun getContributedVariables(name: Name, location: LookupLocation): Collection<out PropertyDescriptor>

    /** Extract all functions with the given name from this scope */
    fun getContributedFunctions(name: Name, location: LookupLocation): Collection<out FunctionDescriptor>

    /** Get all variable names that this scope knows about */
    val variableNames: Set<Name>

    /** A scope with no members in it */
    object EmptyMemberScope : AbstractMemberScope() {
        override val functionNames: Set<Name>
            get() = emptySet()

        override val variableNames: Set<Name>
            get() = emptySet()

        override val classifierNames: Set<Name>
            get() = emptySet()
    }

    companion object {
        /** Accepts every name */
        val ALL_NAMES_FILTER: (Name) -> Boolean = { true }
    }

    /**
     * Nullable, unlike the other name sets; EmptyMemberScope returns an empty set here, not null.
     */
    val classifierNames: Set<Name>?
}
