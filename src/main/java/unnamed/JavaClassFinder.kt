/*
 * Maps a JavaClass to a ClassDescriptor by one of three routes. A source-origin class that has a
 * qualified name comes from the resolver cache. A nested class is resolved through its outer
 * class's inner-class scope. Any other class is looked up in the first package fragment of its
 * parent package.
 */
package unnamed

internal class JavaClassFinder(
    val packageFragmentProvider: PackageFragmentProvider,
    private val javaResolverCache: JavaResolverCache
) {
    fun resolveClass(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.fqName

        // Classes that come from sources are taken from the resolver cache
        if (fqName != null && javaClass.lightClassOriginKind == LightClassOriginKind.SOURCE) {
            return javaResolverCache.getClassResolvedFromSource(fqName)
        }

        // Recursion walks outward to the top-level class. If any enclosing class fails to resolve,
        // the nested class also yields null.
        javaClass.outerClass?.let { outerClass ->
            val outerClassResult = resolveClass(outerClass) ?: return null
            return outerClassResult.unsubstitutedInnerClassesScope
                ?.getContributedClassifier(javaClass.name, LookupLocation.FROM_JAVA_LOADER) as? ClassDescriptor
        }

        // A class that is not nested and has no qualified name cannot be located by package.
        if (fqName == null) return null

        val parent = fqName.parent()
        // Only the first fragment of the parent package is searched; for example, for a.b.C the
        // package a.b is queried.
        return packageFragmentProvider.getPackageFragments(parent).firstOrNull()?.findClassifierByJavaClass(javaClass)
    }
}
