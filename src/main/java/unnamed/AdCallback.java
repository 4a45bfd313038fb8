/*
 * Callback contract for ad events: a load result or error, open, close, click, a failure code and
 * an impression, each able to throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdCallback extends IInterface {
  void onAdLoaded(com.google.android.gms.ads.internal.client.zze error) throws RemoteException;

  void onAdLoadedWithResult(AdLoadResult result) throws RemoteException;

  void onAdOpened() throws RemoteException;

  void onAdClosed() throws RemoteException;

  void onAdClicked() throws RemoteException;

  void onAdFailed(int code) throws RemoteException;

  void onAdImpression() throws RemoteException;
}
