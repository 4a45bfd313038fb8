/*
 * Gives view model fragments a shared lifecycle. onCreateView shows an AppDialog, starts observing
 * the view model's loading flag and inflates getLayoutId. onResume observes loading again, reports the
 * screen view once setScreenName has stored a name, then calls onViewReady. onStart calls onPauseExtra,
 * shows another dialog and runs initListeners. Each loading change is posted to the main thread
 * and becomes a NavigationHelper show or hide call.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

abstract class BaseViewModelFragment<VM: AppViewModel> : Fragment() {
    /**
     * Analytics screen name; it stays null until setScreenName runs, and while it is null nothing
     * is tracked.
     */
    private var screenName: ScreenName? = null
    /**
     * Resolved on first use, so that first use needs the fragment attached to an activity.
     */
    private val activityFragmentManager: FragmentManager by lazy { requireActivity().supportFragmentManager }

    abstract fun getLayoutId(): Int
    abstract fun getViewModel(): VM

    /**
     * Created lazily from the host activity; first use before attachment makes requireActivity
     * throw.
     */
    private val navigationHelper: NavigationHelper by lazy { NavigationHelper(requireActivity()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        showDialog()
        observeLoading()
        initListeners()
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * Subclasses get onViewReady only after loading observation and screen tracking have run.
     */
    override fun onResume() {
        super.onResume()
        observeLoading()
        reportScreenView()
        onViewReady()
    }

    override fun onStart() {
        super.onStart()
        onPauseExtra()
        showDialog()
        initListeners()
    }

    open fun onPauseExtra() {}

    // Runs only the base class hook, skipping this class's extra work.
    fun runBaseLifecycleHook() {
        super.onResume()
    }

    open fun onViewReady() {}

    private fun reportScreenView() {
        if(screenName == null)
            return
        // Reports the screen view each time onResume runs, so a name set after onResume is reported only on a
        // later onResume.
        Analytics.logScreenView(screenName!!)
    }

    /**
     * Call before onResume for the screen view to be reported; each call replaces the name that
     * trackEvent uses.
     */
    fun setScreenName(screenName: ScreenName) {
        this.screenName = screenName
    }

    private fun showDialog() {
        AppDialog(requireActivity()).show()
    }

    private fun observeLoading() {
        getViewModel().loadingState.observe(viewLifecycleOwner, loadingObserver)
    }

    // One shared observer, so observing again for the same view lifecycle adds nothing.
    private val loadingObserver = Observer<Boolean?> {
            MainThread.post {
                // A null loading value is ignored, leaving the indicator as it was.
                val loading = it ?: return@post
                when {
                    loading -> navigationHelper.showLoading()
                    !loading -> navigationHelper.hideLoading()
                }
            }
    }

    fun trackEvent(analyticsEvent: ValueProvider) {
        // Drops the event when no screen name has been set.
        val screenViewed = screenName ?: return
        Analytics.logScreenEvent(analyticsEvent, screenViewed)
    }

    private fun initListeners() {}
}
