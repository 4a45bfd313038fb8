/*
 * Wraps a binary class record as a SourceElement whose description names the class by its fully
 * qualified name and whose containing file is always the no-source placeholder.
 */
package unnamed

class BinaryClassSource(
    val binaryClass: BinaryClassInfo,
    private val valueProvider: ClassDataProvider<ClassProto>?,
    private val strict: Boolean,
    private val abiStability: AbiStability
) : SourceElement {
    override val description: String
        get() = "Class '${binaryClass.classId().fqName().asString()}'"

    override val containingFile: NoSourceElement
        get() = NoSourceElement.NO_SOURCE_FILE

    override fun toString(): String {
        return "${this::class.java.simpleName}: $binaryClass"
    }
}
