/*
 * Holds the two encoders it is given; accept only casts its argument to Payload, so any other type
 * throws ClassCastException.
 */
package unnamed;

public final class RecordObserver implements ResultConsumer {
	public final Source payloadEncoder;
	public final EncoderChain chainEncoder;

	public RecordObserver(Source payloadEncoder, EncoderChain chainEncoder) {
		this.payloadEncoder = payloadEncoder;
		this.chainEncoder = chainEncoder;
	}

	@Override
	public final void accept(Object obj) {
		Payload msg = (Payload) obj;
	}
}
