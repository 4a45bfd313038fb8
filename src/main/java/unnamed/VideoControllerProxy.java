/*
 * Implements a remote video-controller interface. It passes playback events to and from a delegate
 * and reads two float metrics from a fallback source. Every other interface method throws
 * RemoteException. Delegate calls run under a private lock, while the fallback is read without
 * locking.
 */
package unnamed;

import android.os.RemoteException;

public final class VideoControllerProxy extends com.google.android.gms.ads.internal.client.e0 {

    /**
     * Held by both delegate calls, so l5 and zzi never run at the same time on one proxy.
     */
    private final Object lock = new Object();

    private final MediaContentDelegate delegate;

    private final VideoMetricsSource fallback;

    public VideoControllerProxy(final MediaContentDelegate delegate, final VideoMetricsSource fallback) {
        this.delegate = delegate;
        this.fallback = fallback;
    }

    @Override
    public final boolean a() throws RemoteException {
        // Not supported here, so callers must handle RemoteException from this and the other
        // throwing methods.
        throw new RemoteException();
    }

    @Override
    public final void c0(final boolean b) throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final void l5(final PlaybackEvent event) throws RemoteException {
        synchronized (lock) {
            // Either constructor argument may be null: a null delegate makes l5 do nothing and zzi
            // return null.
            if (null != delegate) {
                delegate.l5(event);
            }
        }
    }

    @Override
    public final float zze() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final float zzf() throws RemoteException {
        // With no fallback, both metric getters return 0.0f.
        return null != fallback ? fallback.zzg() : 0.0f;
    }

    @Override
    public final float zzg() throws RemoteException {
        return null != fallback ? fallback.zzh() : 0.0f;
    }

    @Override
    public final int zzh() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final PlaybackEvent zzi() throws RemoteException {
        synchronized (lock) {
            return null == delegate ? null : delegate.zzi();
        }
    }

    @Override
    public final void zzk() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final void zzl() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final void zzn() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final boolean zzo() throws RemoteException {
        throw new RemoteException();
    }

    @Override
    public final boolean zzp() throws RemoteException {
        throw new RemoteException();
    }

}
