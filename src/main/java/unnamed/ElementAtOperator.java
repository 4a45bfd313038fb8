/*
 * Emits only the element at a given zero-based position of the upstream flow. subscribeActual
 * wraps each downstream subscriber in an ElementAtSubscriber. That subscriber requests everything
 * from upstream and counts items until the index is reached, then cancels upstream and delivers
 * that item as a single result. If upstream ends first, the subscriber delivers the default value;
 * when there is none, it sends either an error or an empty completion.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ElementAtOperator<T> extends UpstreamFlow<T, T> {
    final long index;
    final T defaultValue;
    final boolean errorIfEmpty;

    public ElementAtOperator(SourceFlow<T> source, long index, T defaultValue, boolean errorIfEmpty) {
        super(source);
        this.index = index;
        this.defaultValue = defaultValue;
        this.errorIfEmpty = errorIfEmpty;
    }

    @Override
    protected void subscribeActual(FlowSubscriber<? super T> actual) {
        this.source.subscribe(new ElementAtSubscriber<>(actual, this.index, this.defaultValue, this.errorIfEmpty));
    }

    static final class ElementAtSubscriber<T> extends ScalarResultSubscription<T> implements SourceSubscriber<T> {
        final long index;
        final T defaultValue;
        final boolean errorIfEmpty;
        FlowSubscription upstream;
        /**
         * Number of items already skipped; the item that arrives when seen equals index is
         * delivered. For example, with index 2 the items a, b, c arrive at seen 0, 1, 2, so c is
         * emitted.
         */
        long seen;
        /**
         * Set once a terminal outcome has been chosen. After that, later items are dropped and
         * later errors go to ErrorHooks instead of the downstream.
         */
        boolean done;

        ElementAtSubscriber(FlowSubscriber<? super T> actual, long index, T defaultValue, boolean errorIfEmpty) {
            super(actual);
            this.index = index;
            this.defaultValue = defaultValue;
            this.errorIfEmpty = errorIfEmpty;
        }

        @Override
        public void onNext(T t) {
            if (!this.done) {
                long c = this.seen;
                if (c == this.index) {
                    this.done = true;
                    this.upstream.cancel();
                    this.complete(t);
                } else {
                    this.seen = c + 1L;
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            if (this.done) {
                ErrorHooks.onError(error);
            } else {
                this.done = true;
                this.downstream.onError(error);
            }
        }

        @Override
        public void onComplete() {
            if (!this.done) {
                this.done = true;
                T value = this.defaultValue;
                if (value == null) {
                    // A null default means there is no fallback, so an empty stream becomes a
                    // NoSuchElementException only when errorIfEmpty is set; otherwise it completes
                    // empty.
                    if (this.errorIfEmpty) {
                        this.downstream.onError(new NoSuchElementException());
                    } else {
                        this.downstream.onComplete();
                    }
                } else {
                    this.complete(value);
                }

            }
        }

        @Override
        public void onSubscribe(FlowSubscription subscription) {
            if (SubscriptionChecks.validate(this.upstream, subscription)) {
                this.upstream = subscription;
                this.downstream.onSubscribe(this);
                // Requests every item at once because counting has to see all items up to the
                // index, whatever the downstream has asked for.
                subscription.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void cancel() {
            // Stops both the local result delivery and the upstream source.
            super.cancel();
            this.upstream.cancel();
        }
    }
}
