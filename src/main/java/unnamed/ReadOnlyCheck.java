/*
 * Reports whether something is read-only and maps a non-null Snapshot to a non-null Snapshot.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ReadOnlyCheck {

    public boolean isReadOnly();

    @NotNull
    public Snapshot copyOf(@NotNull Snapshot snapshot);
}
