/*
 * Exposes four parameterless boolean state checks.
 */
package unnamed;

public interface FeatureFlags {

    boolean isActive();

    boolean isReady();

    boolean isPaused();

    boolean isCompleted();

}
