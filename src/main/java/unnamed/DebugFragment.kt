/*
 * A debug screen that shows the Firebase installation id, the stored Firebase token, the current
 * debug plan and a version text. It also lets a tester copy values and start a purchase for a
 * chosen plan tier. The PlanManager instance is taken when the fragment is built, and its success
 * callback is set in init, so a finished purchase restarts MainActivity from the fragment's activity.
 * onViewCreated wires each group of widgets in turn. The installation id arrives asynchronously,
 * and the token is read in a block posted to the main thread.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.vm.google.GoogleVM
import com.google.firebase.installations.FirebaseInstallations

class DebugFragment : Fragment() {

    /**
     * Shared instance: the fragment sets its success callback on it and launches purchases through
     * its billingManager.
     */
    private val viewModel = PlanManager.default

    init {
        // Set at construction, before any view exists, so the callback does not depend on the
        // layout.
        viewModel.onSuccess = {
            ChainUiUtils.restartMainActivity(requireActivity())

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With attachToRoot false, the container only supplies layout params, and the fragment
        // manager adds the view.
        return inflater.inflate(R.layout.fragment_debug, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadInstallationId(view)
        bindTokenViews(view)
        setupPlanSpinner(view)
        showCurrentPlan(view)
        bindTopicsButton(view)
        showVersion(view)
    }

    private fun bindTopicsButton(view: View){
        view.findViewById<Button>(R.id.btnShowTopics).setOnClickListener { v->
            onTopicsClick(v)
        }
    }

    private fun onTopicsClick(v: View?){
        GoogleVM.instance.getAllTopics { info->
            info.rel
        }
    }




    private fun bindTokenViews(view: View) {
        val tvToken = view.findViewById<TextView>(R.id.tvToken)
        val btnCopyToken = view.findViewById<Button>(R.id.btnCopyToken)
        // The copy listener captures the token value read in this block.
        MainThread.post {
            val token = AppPrefs.getInstance().getFirebaseToken()
            tvToken.text = token
            btnCopyToken.setOnClickListener { v ->
                copyToken(token, v)
            }
        }
    }

    private fun subscribeToPlan(plan: PlanTier) {
        val host = requireActivity() as AppCompatActivity
        // Every debug purchase is sent as a new purchase of the tier chosen in the spinner.
        val request = PurchaseRequest(
            productId = plan,
            purchaseType = PurchaseSource.New
        )
        viewModel.billingManager.launchPurchase(host, request)

    }

    private fun showCurrentPlan(v: View) {
        // Read once when the view is created, so the text does not change after a purchase until
        // the view is rebuilt.
        val plan = ProUtils.cached()
        val enabled = ProUtils.isCached()
        v.findViewById<TextView>(R.id.tvCurrentPlan).text = "Current Debug Plan:- $plan \n Enabled:- $enabled"
    }

    private fun showVersion(v: View) {
        v.findViewById<TextView>(R.id.tvCurrentVersion).text = "Version Code: 343 --- 3.6.9"
    }

    private fun setupPlanSpinner(v: View) {
        val btn = v.findViewById<Button>(R.id.btnSubscribeToPlan)
        val spinner = v.findViewById<Spinner>(R.id.spinnerPlans)
        // The adapter lists every PlanTier constant, and the spinner shows each one through
        // toString.
        spinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            PlanTier.values()
        )
        btn.setOnClickListener { v -> onSubscribeClick(spinner, v) }
    }

    private fun onSubscribeClick(spinner: Spinner, v: View?) {
        // valueOf needs the constant's name, so this relies on PlanTier's toString returning that
        // name.
        subscribeToPlan(PlanTier.valueOf(spinner.selectedItem.toString()))

    }

    private fun loadInstallationId(v: View) {
        // Only success is handled, so if the id lookup fails the id text and copy button stay
        // unbound.
        FirebaseInstallations.getInstance().id.addOnSuccessListener { id ->
            bindId(v, id)
        }
    }

    private fun bindId(v: View, id: String?) {
        // A null id shows the text "null", because toString on a nullable returns that.
        v.findViewById<TextView>(R.id.tvFID).text = id.toString()
        v.findViewById<Button>(R.id.btnCopyID).setOnClickListener { v -> copyId(id, v) }
    }

    private fun copyToken(token: String, v: View) {
        LinkOpener.copy(token)
    }

    private fun copyId(id: String?, v: View) {
        // With a null id nothing is copied and no toast is shown.
        id ?: return
        LinkOpener.copy(id)
        ToastUtils.show("Copied")
    }

}
