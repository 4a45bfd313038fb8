/*
 * Contract for handing work specs to a scheduler and for resetting it.
 */
package unnamed

public interface WorkScheduler {

    public fun schedule(workSpecs: Iterable<WorkSpec>)

    public fun reset()
}
