/*
 * Runs a single request on a MeasurementClient. runTask asks the client's service for the
 * conditional user properties matching the origin and property name and hands the service the
 * callback. handleResult delivers null to that same callback.
 */
package unnamed;

import android.os.RemoteException;

final class ConditionalPropertiesTask extends ClientTask {
    final MeasurementClient owner;
    final String origin;
    final String propertyName;
    final BundleCallback callback;

    ConditionalPropertiesTask(MeasurementClient owner, String origin, String propertyName, BundleCallback callback) {
        super(owner, true);
        this.owner = owner;
        this.origin = origin;
        this.propertyName = propertyName;
        this.callback = callback;
    }

    @Override
    final void runTask() throws RemoteException {
        NullChecks.checkNotNull(MeasurementClient.getService(this.owner)).getConditionalUserProperties(this.origin, this.propertyName, this.callback);
    }

    @Override
    protected final void handleResult() {
        this.callback.deliverResult(null);
    }
}
