/*
 * Gives every lifecycle callback an empty default body, so implementers override only the events
 * they need.
 */
package unnamed

interface OwnerCallbacks : LifecycleListener {

    fun onCreate(owner: LifecycleHolder) = Unit

    fun onStart(owner: LifecycleHolder) = Unit

    fun onResume(owner: LifecycleHolder) = Unit

    fun onPause(owner: LifecycleHolder) = Unit

    fun onStop(owner: LifecycleHolder) = Unit

    fun onDestroy(owner: LifecycleHolder) = Unit
}
