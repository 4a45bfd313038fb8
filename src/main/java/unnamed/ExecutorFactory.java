package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/** Interface for creating ExecutorService objects. */
public interface ExecutorFactory {

    /**
     * Creates an ExecutorService from the given thread factory and pool size.
     *
     * @param   threadFactory The factory used to create the threads.
     * @param   poolSize The number of threads to spawn.
     *
     * @return  An ExecutorService with the attributes specified.
     */
    public ExecutorService newPool(ThreadFactory threadFactory, int poolSize);
    
    /**
     * Creates an ExecutorService with the given priority, thread factory and pool size.
     *
     * @param   threadPriority The priority to set the threads to.
     * @param   threadFactory The factory used to create the threads.
     * @param   poolSize The number of threads to spawn.
     *
     * @return  An ExecutorService with the attributes specified.
     */
    public ExecutorService newPoolWithFactory(final int threadPriority, ThreadFactory threadFactory, int poolSize);

    /**
     * Creates an ExecutorService with the given pool size.
     *
     * @param   poolSize The number of threads to spawn.
     *
     * @return  An ExecutorService with the attributes specified.
     */
    public ExecutorService newFixedPool(int poolSize);
}
