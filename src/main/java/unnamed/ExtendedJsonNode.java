/*
 * Portfolio screen contract node that reports whether it is ready and exposes its parent.
 */
package unnamed;

public interface ExtendedJsonNode extends PortfolioScreenContract {
    boolean isReady();

    PortfolioScreenContract getParentNode();
}
