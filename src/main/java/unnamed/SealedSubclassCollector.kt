/*
 * Finds the direct subclasses of a sealed class by scanning classifier scopes, and returns them
 * sorted by fully qualified name. collectSubclasses chooses where to look: a package fragment (the
 * nearest one among the parents when searching the whole hierarchy, otherwise only a direct
 * container), and then always the sealed class's own inner classes. collectSubclassesInto walks
 * one scope, adds matches to a shared set that drops duplicates found through several scopes, and
 * recurses into nested classes when asked.
 */
package unnamed

object SealedSubclassCollector : ClassCollectorBase() {
    fun collectSubclasses(
        sealedClass: ClassDescriptor,
        searchWholeHierarchy: Boolean
    ): Collection<ClassDescriptor> {
        // A class that is not sealed gets an empty list without any scope being read.
        if (sealedClass.modality != Modality.SEALED) return listOf()
        val result = mutableSetOf<ClassDescriptor>()
        // Either the nearest enclosing package fragment or the direct container of the sealed class
        val parent = if (searchWholeHierarchy) {
            sealedClass.parents.firstOrNull { it is PackageFragmentDescriptor }
        } else {
            sealedClass.containingDeclaration
        }
        if (parent is PackageFragmentDescriptor) {
            collectSubclassesInto(
                sealedClass,
                result,
                parent.getMemberScope(),
                searchWholeHierarchy
            )
        }
        // Inner classes are always searched to full depth, even when searchWholeHierarchy is
        // false, so a subclass nested inside another nested class is still found.
        collectSubclassesInto(
            sealedClass,
            result,
            sealedClass.unsubstitutedInnerClassesScope,
            true
        )
        return result.sortedWith(NameComparator())
    }

    private fun collectSubclassesInto(
        sealedClass: ClassDescriptor,
        result: MutableSet<ClassDescriptor>,
        scope: MemberScope,
        searchWholeHierarchy: Boolean
    ) {
        for (descriptor in scope.getContributedDescriptors(DescriptorKindFilter.CLASSIFIERS)) {
            if (descriptor is ClassDescriptor) {
                val subclass = when {
                    // For an expect class, the classifier with the same name in this scope is used
                    // instead. A type alias is unwrapped to its class, and anything else is
                    // skipped.
                    descriptor.isExpect ->
                        when (val actual = scope.getContributedClassifier(descriptor.getName(), NoLookupLocation.WHEN_GET_ALL_DESCRIPTORS)) {
                            is ClassDescriptor -> actual
                            is TypeAliasDescriptor -> actual.classDescriptor
                            else -> null
                        }
                    else -> descriptor
                }
                if (subclass == null) continue
                if (subclass.isDirectSubclassOf(sealedClass)) result += subclass
                // Recursion also covers classes that are not direct subclasses, because their
                // nested classes may be.
                if (searchWholeHierarchy) {
                    val innerClassesScope = subclass.unsubstitutedInnerClassesScope
                    collectSubclassesInto(
                        sealedClass,
                        result,
                        innerClassesScope,
                        searchWholeHierarchy
                    )
                }
            }
        }
    }

    private class NameComparator : Comparator<ClassDescriptor> {
        override fun compare(o1: ClassDescriptor, o2: ClassDescriptor): Int {
            return compareValues(o1.fqNameSafe.asString(), o2.fqNameSafe.asString())
        }
    }
}
