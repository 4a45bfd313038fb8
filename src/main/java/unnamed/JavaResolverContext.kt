/*
 * Bundles resolver components with a type resolver built over this context; module and settings
 * are read from components on every access.
 */
package unnamed

/**
 * A context for the Java resolver modules. Contains components and the type parameter resolver.
 */
class JavaResolverContext(
        val components: JavaResolverComponents,
        val typeParameterResolver: TypeParameterResolver,
        val delegateForDefaultTypeQualifiers: Lazy<JavaDefaultQualifiers?>
) {
    val javaTypeResolver: JavaTypeResolver = JavaTypeResolver(this, typeParameterResolver)
    private val defaultTypeQualifiersLazy: Lazy<*>
    /**
     * Reads the Lazy on every access, so its initializer runs on first use.
     */
    val defaultTypeQualifiers: JavaDefaultQualifiers? get() = defaultTypeQualifiersLazy.value as JavaDefaultQualifiers?
    val moduleDescriptor: ModuleDescriptor get() = components.module
    val settings: JavaResolverSettings get() = components.settings

    init {
        defaultTypeQualifiersLazy = delegateForDefaultTypeQualifiers
    }
}
