/*
 * Completable operator that waits for one optional value, maps it to a CompletionSource and
 * completes when that source completes. One inner observer acts as upstream observer, inner
 * observer and the downstream's disposable handle. As an AtomicReference it holds the current
 * upstream handle: first the source's, then the mapped source's. An empty source completes
 * downstream directly without calling the mapper, and errors from either stage go straight
 * downstream.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapCompletable<T> extends CompletionBase {
    final ValueMapper<? super T, ? extends CompletionSource> mapper;
    final OptionalValueSource<T> source;

    public FlatMapCompletable(OptionalValueSource<T> source, ValueMapper<? super T, ? extends CompletionSource> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(CompletionObserver observer) {
        FlatMapCompletableObserver<T> observer2 = new FlatMapCompletableObserver<>(observer, mapper);
        // The downstream gets its handle before the source is subscribed, so it can dispose before
        // any value arrives.
        observer.onSubscribe(observer2);
        source.subscribe(observer2);
    }

    static final class FlatMapCompletableObserver<T> extends AtomicReference<DisposableHandle> implements OptionalValueObserver<T>, CompletionObserver, DisposableHandle {
        final CompletionObserver downstream;
        final ValueMapper<? super T, ? extends CompletionSource> mapper;

        FlatMapCompletableObserver(CompletionObserver observer, ValueMapper<? super T, ? extends CompletionSource> mapper) {
            this.downstream = observer;
            this.mapper = mapper;
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            HandleUtils.dispose(this);
        }

        @Override
        public void onSubscribe(DisposableHandle handle) {
            // The same slot receives the mapped source's handle later, when this observer
            // subscribes to it in onSuccess.
            HandleUtils.replace(this, handle);
        }

        @Override
        public boolean isDisposed() {
            return HandleUtils.isDisposed((DisposableHandle) get());
        }

        @Override
        public void onError(Throwable th) {
            downstream.onError(th);
        }

        @Override
        public void onSuccess(T t) {
            CompletionSource completionSource;
            try {
                // A null from the mapper becomes an error with this message instead of a later
                // NullPointerException.
                completionSource = NullChecks.requireNonNull(mapper.apply(t), "The mapper returned a null CompletableSource");
            } catch (Throwable th) {
                ErrorUtils.throwIfFatal(th);
                // Errors from the mapper or from the null check are reported as onError, and the
                // method returns without subscribing.
                onError(th);
                return;
            }
            // If the downstream disposed during mapping, the mapped source is never subscribed.
            if (!isDisposed()) {
                completionSource.subscribe(this);
            }
        }
    }
}
