/*
 * Descriptor contract with default visitor dispatch and a null getOriginal; implementers supply
 * the type queries and the member lookup.
 */
package unnamed

interface Descriptor : ContainingDeclaration {
    /**
     * Implementers that do not override this are visited as plain descriptors.
     */
    override fun <R, D> accept(visitor: DescriptorVisitor<R, D>, data: D): R = visitor.visitDescriptor(this, data)

    fun substitute(substitutor: QualifiedName): PackageView

    fun isSubtypeOf(another: Descriptor): Boolean

    fun getSupertypes(): List<Descriptor>

    fun getType(): BuiltinTypes

    fun getContributedMembers(scope: QualifiedName, filter: (SimpleName) -> Boolean): Collection<QualifiedName>

    fun <T> getCapability(capability: NamedToken<T>): T

    override fun getOriginal(): ContainingDeclaration? = null
}
