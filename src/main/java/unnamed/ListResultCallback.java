/*
 * Callback that passes a list result back and may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ListResultCallback extends IInterface {

    void onListResult(List result) throws RemoteException;
}
