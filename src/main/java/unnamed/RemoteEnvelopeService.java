/*
 * Android IInterface with one remote call, which can throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteEnvelopeService extends IInterface {

    RemoteResponse wrapRequest(RequestArgs requestArgs, RequestOptions requestOptions, int count) throws RemoteException;
}
