/*
 * Base for binder-side metadata listeners; asInterface turns an IBinder into an
 * AdMetadataCallback.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdMetadataListenerStub extends BinderStub implements AdMetadataCallback {
    protected AdMetadataListenerStub() {
        super(null);
    }

    public static AdMetadataCallback asInterface(IBinder iBinder) {
        // A null binder yields a null callback rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdMetadataListener");
        // Returns the local object when the binder lives in this process, otherwise wraps the
        // binder in a proxy.
        return localInterface instanceof AdMetadataCallback ? (AdMetadataCallback) localInterface : new AdMetadataCallbackProxy(iBinder);
    }
}
