/*
 * Provider whose get() returns whatever ServiceSupplier.create() produces on each call.
 */
package unnamed;

public final class ServiceProvider implements InstanceProvider {

  private final ServiceFactory factory;

  public ServiceProvider(ServiceFactory factory) {
    this.factory = factory;
  }

  @Override
  public final Object get() {
    return ServiceSupplier.create();
  }

}
