/*
 * How AppViewModel.request runs a block: whether the loading flag shows while it runs, and an
 * error handler that gets the failure (its Boolean answer tells whether it was handled).
 */
package unnamed

class RequestOptions(
    private val showLoading: Boolean = true,
    private val error: ((Throwable) -> Boolean)? = null,
) {
    fun showLoading(): Boolean = showLoading

    fun errorHandler(): ((Throwable) -> Boolean)? = error

    companion object {
        fun defaultOptions() = RequestOptions()
    }
}
