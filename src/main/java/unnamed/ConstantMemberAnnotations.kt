/*
 * Holder that passes three maps keyed by member signature to the annotation loader: annotation
 * lists per member, property constant values and annotation parameter default values, each
 * returned exactly as given.
 */
package unnamed

class ConstantMemberAnnotations<A, C>(
    private val memberAnnotations: Map<MemberSignature, List<A>>,
    private val propertyConstants: Map<MemberSignature, C>,
    private val annotationParametersDefaultValues: Map<MemberSignature, C>
) : AbstractAnnotationLoader.AnnotationsContainer<A>() {

    override fun getMemberAnnotations(): Map<MemberSignature, List<A>> {
        return memberAnnotations
    }

    fun getAnnotationParametersDefaultValues(): Map<MemberSignature, C> {
        return annotationParametersDefaultValues
    }

    fun getPropertyConstants(): Map<MemberSignature, C> {
        return propertyConstants
    }

}
