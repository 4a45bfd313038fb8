/*
 * Remote call that requests the app set ID. accept takes a client and a TaskCompletionSource, gets
 * the service interface from the client, and sends the request with a callback built from the
 * stored listener and that completion source.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class AppSetIdRequest
implements RemoteCall {
    public final AppSetIdListener listener;

    public AppSetIdRequest(AppSetIdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object client,
                             Object source)
            throws RemoteException {
        AppSetIdListener listener = this.listener;
        // accept expects an ApiClient and a TaskCompletionSource; any other objects fail these
        // casts with ClassCastException.
        com.google.android.gms.common.internal.b apiClient = (ApiClient) client;
        TaskCompletionSource completionSource = (TaskCompletionSource) source;

        ((AppSetService) apiClient.D()).getAppSetId(new com.google.android.gms.appset.zza(null, null),
                new AppSetIdCallback(listener, completionSource));
    }
}
