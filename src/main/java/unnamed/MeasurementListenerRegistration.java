/*
 * Task that, when executed, registers the stored event listener with the owner's measurement
 * service.
 */
package unnamed;

import android.os.RemoteException;

final class MeasurementListenerRegistration extends MeasurementTask {
    final EventListenerProxy listener;
    final MeasurementHost owner;

    MeasurementListenerRegistration(MeasurementHost owner, EventListenerProxy listener) {
        super(owner, true);
        this.owner = owner;
        this.listener = listener;
    }

    @Override // unnamed.MeasurementTask
    final void execute() throws RemoteException {
        // The service is checked for null through GmsChecks.checkNotNull before the listener is
        // registered.
        GmsChecks.checkNotNull(MeasurementHost.getService(this.owner)).registerOnMeasurementEventListener(this.listener);
    }
}
