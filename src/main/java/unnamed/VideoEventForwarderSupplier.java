/*
 * Each get call makes a new VideoEventForwarder around the emitter taken from its dependency.
 */
package unnamed;

public final class VideoEventForwarderSupplier implements Provider {
    private final Dependency emitterProvider;

    public VideoEventForwarderSupplier(final Dependency emitterProvider) {
        this.emitterProvider = emitterProvider;
    }

    @Override
    public final VideoEventForwarder get() {
        // The dependency must be an EmitterProvider, or this cast fails. Its getEmitter is used
        // instead of get.
        final EventEmitter emitter = ((EmitterProvider) this.emitterProvider).getEmitter();
        return new VideoEventForwarder(emitter);
    }
}
