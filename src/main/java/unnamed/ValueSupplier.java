/*
 * Offers the module's SignalValue both through a typed getter and through Provider.get. Each call
 * asks the module afresh and checks that the value is not null.
 */
package unnamed;

public final class ValueSupplier implements Provider {
   private final ValueModule source;

   public ValueSupplier(ValueModule source) {
      this.source = source;
   }

   public SignalValue getValue() {
      SignalValue value = this.source.provideValue();
      Validators.checkNotNull(value);
      return value;
   }

   @Override
   public Object get() {
      SignalValue value = this.source.provideValue();
      Validators.checkNotNull(value);
      return value;
   }
}
