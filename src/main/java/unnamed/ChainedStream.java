/*
 * Portfolio screen contract that also exposes a non-null inner contract through getInner.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ChainedStream extends PortfolioScreenContract {
    @NotNull
    PortfolioScreenContract getInner();
}
