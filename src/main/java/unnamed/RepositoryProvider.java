/*
 * Gives access to a CoinRepository and an AppScope. Both are declared non-null.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface RepositoryProvider {
    @NotNull CoinRepository getRepository();

    @NotNull AppScope getCoroutineScope();

}
