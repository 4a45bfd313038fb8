/*
 * Empty contract for the portfolio screen that adds nothing to BaseScreenContract.
 */
package unnamed;

public interface PortfolioScreenContract extends BaseScreenContract {
}
