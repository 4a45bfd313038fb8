/*
 * Keeps remote RTB adapters in a concurrent map keyed by class name. createAdapter builds one
 * through the injected creator and stores it, replacing any earlier entry. getAdapter returns the
 * stored adapter or null. A RemoteException during creation is logged and leaves the map
 * unchanged.
 */
package unnamed;

import android.os.RemoteException;

import java.util.concurrent.ConcurrentHashMap;

/** A cache of RTB adapters, keyed by adapter class name. */
public final class RtbAdapterCache {
  private final ConcurrentHashMap adapters = new ConcurrentHashMap<>();

  private final RtbAdapterCreator adapterFactory;

  public RtbAdapterCache(RtbAdapterCreator adapterFactory) {
    this.adapterFactory = adapterFactory;
  }

  public final RemoteRtbAdapter getAdapter(String adapterClassName) {
    if (adapters.containsKey(adapterClassName)) {
      RemoteRtbAdapter adapter = (RemoteRtbAdapter) adapters.get(adapterClassName);
      return adapter;
    } else {
      return null;
    }
  }

  public final void createAdapter(String adapterClassName) {
    try {
      RemoteRtbAdapter adapter = adapterFactory.createRtbAdapter(adapterClassName);
      adapters.put(adapterClassName, adapter);
    } catch (RemoteException e) {
      AdLogger.error("Couldn't create RTB adapter : ", e);
    }
  }
}
