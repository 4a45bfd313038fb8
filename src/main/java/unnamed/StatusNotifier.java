/*
 * Each deliverResult call turns the stored Status into an exception with StatusExceptions and
 * passes it to the sink; the extra arguments are not read.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class StatusNotifier implements StatusCallback {

    final Status status;

    StatusNotifier(StatusHolder statusHolder, Status status) {
        this.status = status;
    }

    @Override
    public final void deliverResult(ResultSink resultSink, Object... args) {
        resultSink.deliver(StatusExceptions.fromStatus(status));
    }

}
