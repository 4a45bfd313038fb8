/*
 * Requests runtime permissions through a headless fragment stored under its class name as tag, so
 * each activity holds at most one. getOrCreate either adds a new instance or reuses the attached
 * one and launches the request at once. A new instance registers its result launcher in onAttach
 * and launches in onCreate. The stored callback receives a single Boolean per result.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class PermissionRequestFragment : Fragment() {
    private lateinit var callback: (isGranted: Boolean) -> Unit
    private var permissions: List<String> = emptyList()
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>

    companion object {
        private fun findFragment(fragmentManager: FragmentManager) =
            fragmentManager.findFragmentByTag(PermissionRequestFragment::class.java.name) as PermissionRequestFragment?

        private fun createFragment(): PermissionRequestFragment {
            // Hmm, can't find the fragment. Just make a new one.
            return PermissionRequestFragment()
        }

        fun getOrCreate(
            permissions: List<String>,
            activity: FragmentActivity,
            callback: (isGranted: Boolean) -> Unit,
        ): PermissionRequestFragment {

            val fragmentManager = activity.supportFragmentManager

            var fragment = findFragment(fragmentManager)

            if (fragment == null) {
                fragment = createFragment()
                fragment.permissions = permissions
                fragment.callback = callback

                // The commit is asynchronous, so the request starts only when the fragment reaches
                // onCreate, not before getOrCreate returns.
                activity.supportFragmentManager.beginTransaction()
                    .add(fragment, PermissionRequestFragment::class.java.name)
                    .commit()
            } else {
                // Overwriting the fields before launching makes the new permissions and callback
                // replace those of the earlier call.
                fragment.permissions = permissions
                fragment.callback = callback

                fragment.launchPermissionRequest()
            }

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onAttach runs before onCreate, so the launcher is already registered here.
        launchPermissionRequest()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registering here, before the fragment is started, meets the Activity Result API's
        // requirement on when registration may happen.
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
            // True is reported only when every requested permission was granted
            if (isGranted.values.isNotEmpty()) {
                val allGranted = isGranted.values.all { it }

                callback.invoke(allGranted)
            }
        }
    }

    private fun launchPermissionRequest() {
        requestPermissionLauncher.launch(permissions.toTypedArray())
    }
}
