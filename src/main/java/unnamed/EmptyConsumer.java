/*
 * Shared ValueConsumer that casts each value to ConsumedItem and otherwise ignores it.
 */
package unnamed;

public final class EmptyConsumer implements ValueConsumer {
	public static final EmptyConsumer INSTANCE = new EmptyConsumer();

	private EmptyConsumer() {
	}

	@Override
	public final void accept(Object e) {
		ConsumedItem it = (ConsumedItem) e;
	}
}
