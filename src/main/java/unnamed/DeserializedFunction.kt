/*
 * Function descriptor that keeps a FunctionProto together with its NameResolver, TypeTable,
 * VersionRequirementTable and container source. It passes its declaration attributes on to
 * FunctionDescriptorBase, and whenever the base class asks for a copy it rebuilds itself around
 * the same proto and tables.
 */
package unnamed

/**
 * The base receives these values in a different order than they are declared here: isInline, then
 * a fixed false, then isInfix and isOperator. The source is always NO_SOURCE.
 */
class DeserializedFunction(
  containingDeclaration: DeclarationDescriptor,
  extensionReceiverParameter: ReceiverParameterDescriptor?,
  annotations: Annotations,
  modality: Modality,
  visibility: Visibility,
  isTailrec: Boolean,
  name: Name,
  kind: CallableMemberDescriptor.Kind,
  isSuspend: Boolean,
  isExpect: Boolean,
  isInfix: Boolean,
  isOperator: Boolean,
  isInline: Boolean,
  override val proto: FunctionProto,
  override val nameResolver: NameResolver,
  override val typeTable: TypeTable,
  val versionRequirementTable: VersionRequirementTable,
  override val containerSource: ContainerSource?
) : FunctionDescriptorBase(
        containingDeclaration,
        extensionReceiverParameter,
        annotations,
        modality,
        visibility,
        isTailrec,
        name,
        kind,
        SourceElement.NO_SOURCE,
        isSuspend,
        isExpect,
        isInline,
        false,
        isInfix,
        isOperator
      ),
    DescriptorWithContainerSource {

  override fun copyWith(
      newOwner: DeclarationDescriptor,
      newModality: Modality,
      newVisibility: Visibility,
      extensionReceiverParameter: ReceiverParameterDescriptor?,
      kind: CallableMemberDescriptor.Kind,
      newName: Name,
      source: SourceElement
  ): FunctionDescriptorBase {
    // Only owner, modality, visibility, receiver, kind and name come from the arguments. The
    // source argument goes unused because the constructor fixes NO_SOURCE.
    return DeserializedFunction(
        newOwner,
        extensionReceiverParameter,
        annotations,
        newModality,
        newVisibility,
        isTailrec,
        newName,
        kind,
        isSuspend,
        isExpect,
        isInfix,
        isOperator,
        isInline,
        proto,
        nameResolver,
        typeTable,
        versionRequirementTable,
        containerSource
      )
  }

  /**
   * The answer comes from the proto's packed flags, so every copy reports the same value as the
   * descriptor it came from.
   */
  override fun isExternalFlag(): Boolean {
    val isExternal = Flags.IS_EXTERNAL.get(proto.flags)
    return isExternal
  }
}
