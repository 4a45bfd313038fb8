/*
 * Supplier that builds a fresh Services on every get, taking one object from each of the three
 * factories.
 */
package unnamed;

public final class ProviderBundle implements Supplier {
  private final Factory firstProvider;
  private final Factory secondProvider;
  private final Factory thirdProvider;

  public ProviderBundle(Factory firstProvider, Factory secondProvider, Factory thirdProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  @Override
  public final Services get() {
    // The second factory is cast to SecondServiceFactory so its typed get needs no cast on the
    // result.
    return new Services((FirstService) firstProvider.get(), ((SecondServiceFactory) secondProvider).get(), (ThirdService) thirdProvider.get());
  }
}
