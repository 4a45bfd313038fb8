package unnamed;

/**
 * Provides data sources for pages.
 */
@Deprecated
public interface PageProvider {

  /**
   * Returns the source of the given page.
   *
   * @param page The page number.
   * @return A representation of the data source for the page.
   */
  PageSource getPage(int page);
}
