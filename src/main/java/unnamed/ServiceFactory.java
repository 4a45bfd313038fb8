/*
 * Factory for EventUploader that stores nine InstanceSource providers. On every get it pulls one
 * value from each provider and passes them to the EventUploader constructor in a fixed order, so
 * each call yields a new uploader. create wraps a set of providers, while newInstance builds
 * straight from ready values.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ServiceFactory implements ComponentFactory<EventUploader> {
    private final InstanceSource<Context> contextProvider;
    private final InstanceSource<BackendLookup> dataProvider;
    private final InstanceSource<EventStorage> storageProvider;
    private final InstanceSource<UploadScheduler> schedulerProvider;
    private final InstanceSource<Executor> executorProvider;
    private final InstanceSource<SyncGuard> guardProvider;
    private final InstanceSource<TimeSource> timeSourceProvider;
    /**
     * Two providers share the TimeSource type, so swapping them in a call still compiles; their
     * order in every signature must be kept in step.
     */
    private final InstanceSource<TimeSource> secondTimeSourceProvider;
    private final InstanceSource<HealthMetricsStore> metricsProvider;

    /**
     * Only stores the providers; none is called until get.
     */
    public ServiceFactory(InstanceSource<Context> context, InstanceSource<BackendLookup> backendLookup, InstanceSource<EventStorage> storage, InstanceSource<UploadScheduler> scheduler, InstanceSource<Executor> executor, InstanceSource<SyncGuard> guard, InstanceSource<TimeSource> timeSource, InstanceSource<TimeSource> secondTimeSource, InstanceSource<HealthMetricsStore> metrics) {
        this.contextProvider = context;
        this.dataProvider = backendLookup;
        this.storageProvider = storage;
        this.schedulerProvider = scheduler;
        this.executorProvider = executor;
        this.guardProvider = guard;
        this.timeSourceProvider = timeSource;
        this.secondTimeSourceProvider = secondTimeSource;
        this.metricsProvider = metrics;
    }

    /**
     * Same as the constructor, with arguments in the same order.
     */
    public static ServiceFactory create(InstanceSource<Context> context, InstanceSource<BackendLookup> backendLookup, InstanceSource<EventStorage> storage, InstanceSource<UploadScheduler> scheduler, InstanceSource<Executor> executor, InstanceSource<SyncGuard> guard, InstanceSource<TimeSource> timeSource, InstanceSource<TimeSource> secondTimeSource, InstanceSource<HealthMetricsStore> metrics) {
        return new ServiceFactory(context, backendLookup, storage, scheduler, executor, guard, timeSource, secondTimeSource, metrics);
    }

    /**
     * Argument order must match EventUploader's constructor, as the two TimeSource parameters
     * cannot be told apart by type.
     */
    public static EventUploader newInstance(Context context, BackendLookup backendLookup, EventStorage storage, UploadScheduler scheduler, Executor executor, SyncGuard guard, TimeSource timeSource, TimeSource secondTimeSource, HealthMetricsStore metrics) {
        return new EventUploader(context, backendLookup, storage, scheduler, executor, guard, timeSource, secondTimeSource, metrics);
    }

    @Override
    public EventUploader get() {
        // Every provider is called in field order on each get, and nothing is cached here, so
        // providers that return new objects give each uploader its own.
        return newInstance(contextProvider.get(), dataProvider.get(), storageProvider.get(), schedulerProvider.get(), executorProvider.get(), guardProvider.get(), timeSourceProvider.get(), secondTimeSourceProvider.get(), metricsProvider.get());
    }
}
