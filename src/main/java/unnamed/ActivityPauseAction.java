/*
 * Function run on pause that winds down activity tracking and then pauses the device lifecycle,
 * returning whatever pause returns; the screen argument is not used.
 */
package unnamed;

public final class ActivityPauseAction implements Function {
    public final DanceLifecycle danceLifecycle;
    public final ActivityTracker activityTracker;
    public final CapiManager capiManager;
    public final DeviceLifecycle deviceLifecycle;

    public ActivityPauseAction(DanceLifecycle danceLifecycle, ActivityTracker activityTracker, CapiManager capiManager, DeviceLifecycle deviceLifecycle) {
        this.danceLifecycle = danceLifecycle;
        this.activityTracker = activityTracker;
        this.capiManager = capiManager;
        this.deviceLifecycle = deviceLifecycle;
    }

    @Override
    public final Object apply(Object screen) {
        ActivityTracker activityTracker = this.activityTracker;
        // prepareForPause runs only when the capiManager flag is set, and always before
        // stopUpdates and onPause.
        if (this.capiManager.prepareOnPause) {
            activityTracker.prepareForPause();
        }

        DeviceLifecycle deviceLifecycle = this.deviceLifecycle;
        activityTracker.stopUpdates();
        activityTracker.onPause();
        return deviceLifecycle.pause();
    }
}
