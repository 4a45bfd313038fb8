/*
 * Holds a zzs value and, in zza, casts the given listener object to AdListenerProxy and passes
 * that value to its setSize.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzs;

public final class AdListenerAdapter implements ResponseListener {
    public final zzs size;

    public AdListenerAdapter(zzs size) {
        this.size = size;
    }

    @Override
    public final void zza(Object obj) throws RemoteException {
        ((AdListenerProxy) obj).setSize(size);
    }
}
