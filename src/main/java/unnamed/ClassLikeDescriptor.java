/*
 * Contract for a descriptor that lists its supertypes, reports its source FqName and returns the
 * contributed declarations whose Name passes a given predicate, all non-null.
 */
package unnamed;

import java.util.Collection;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface ClassLikeDescriptor extends BaseScreenContract, ClassDescriptorBase {
    @NotNull
    Collection<ClassLikeDescriptor> getSupertypes();

    @NotNull
    FqName getSourceFqName();

    @NotNull
    Collection<DeclarationDescriptor> getFilteredContributions(@NotNull Function1<? super Name, Boolean> predicate);
}
