/*
 * Registers one AudioTrack stream event callback whose invocations are posted to a Handler on the
 * thread that built this object.
 */
package unnamed;

import android.media.AudioTrack;
import android.media.AudioTrack.StreamEventCallback;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class StreamEventRegistrar {
    final AudioTrackSink owner;
    private final Handler handler;
    private final StreamEventCallback streamEventCallback;

    public StreamEventRegistrar(AudioTrackSink owner) {
        this.owner = owner;
        // Looper.myLooper() returns the constructing thread's looper, so that thread must have
        // one.
        this.handler = new Handler(Looper.myLooper());
        this.streamEventCallback = new TrackStreamEventCallback(this, owner);
    }

    public final void register(AudioTrack audioTrack) {
        Handler handler = this.handler;
        audioTrack.registerStreamEventCallback(new Executor() {
            @Override
            public final void execute(Runnable runnable) {
                // Each callback is posted to the handler, so callbacks run on the handler's
                // thread.
                handler.post(runnable);
            }
        }, this.streamEventCallback);
    }

    public final void unregister(AudioTrack audioTrack) {
        // The same callback instance is passed here as at registration; the pending posts are then
        // dropped so none of them run afterwards.
        audioTrack.unregisterStreamEventCallback(this.streamEventCallback);
        this.handler.removeCallbacksAndMessages(null);
    }
}
