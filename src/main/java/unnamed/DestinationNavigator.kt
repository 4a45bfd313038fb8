/*
 * Sends the user to the screen for a PlanDestination. Depending on the case, it shows a plan
 * fragment on the activity's fragment manager, starts an activity with extras, or checks a promo
 * code with a server. Several branches read the same stored appsFlyerSub1 value, as a coin slug, a
 * giveaway marker, a giveaway id or a redemption code. The redemption path works in three steps.
 * It shows a spinner dialog, then posts the device id and code. PromoCheckCallback then dismisses
 * the dialog on the UI thread and either opens the six-month swap-staker plan or reports an
 * invalid code or a general error.
 */
package unnamed

import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.common.data.network.AppApiKey
import com.applovin.sdk.AppLovinSdkUtils
import com.oblabex.cryptocyrrency.R
import com.oblabex.cryptocyrrency.presentation.screen.FlowActivity
import com.oblabex.cryptocyrrency.presentation.screen.main.MainActivity
import com.oblabex.cryptocyrrency.presentation.ui.benefits.giveaway.details.GiveawayDetailsActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection

class DestinationNavigator(val activity: MainActivity) {
    /**
     * Read once at construction; PromoCheckCallback also reaches it through the navigator to show
     * the swap plan after the response arrives.
     */
    private val fragmentManager: FragmentManager = activity.supportFragmentManager

    private fun openCoinDetails() {
        // FlowActivity picks its screen from the "type" extra: 1 here with the coin slug, 8 for
        // the plans table.
        val coinSlug = AppPrefs.getInstance().getAppsFlyerSub1()
        val intent = Intent(activity, FlowActivity::class.java)
        intent.putExtra("coinSlug", coinSlug)
        intent.putExtra("type", 1)
        activity.startActivity(intent)
    }

    private fun openPlansTable() {
        val intent = Intent(activity, FlowActivity::class.java)
        intent.putExtra("type", 8)
        activity.startActivity(intent)
    }

    private fun checkRedemptionCode() {
        val code = AppPrefs.getInstance().getAppsFlyerSub1()
        // Posted to the UI thread because the check builds views and shows a dialog before the
        // request starts.
        AppLovinSdkUtils.runOnUiThread(Runnable { performRedemptionCheck(code) })
    }

    private fun performRedemptionCheck(code: String) {
        // The spinner sits centered with 40dp of vertical padding, converted to pixels for this
        // activity.
        val paddingPx = ChainUiUtils.dpToPx(40, activity)
        val container = LinearLayout(activity)
        container.setPadding(0, paddingPx, 0, paddingPx)
        container.gravity = Gravity.CENTER
        val progressBar = ProgressBar(activity)
        container.addView(progressBar)
        val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            .setView(container)
            .setCancelable(false)
            .create()
        // The dialog is shown before the request is enqueued, so it stays visible until one of the
        // callback's three outcomes dismisses it.
        alertDialog.show()
        val client = OkHttpClient()
        val prefs = AppPrefs.getInstance()
        val requestBodyJson = JSONObject()
        // The server receives a JSON body holding this device's stored unique value and the code
        // taken from prefs.
        requestBodyJson.put("device_id", prefs.getBlockStoreUniqueValue())
        requestBodyJson.put("code", code)
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = requestBodyJson.toString().toRequestBody(mediaType)
        val request = Request.Builder()
            .url(ApiHosts.url("https://api.example/api/promos/check"))
            .header(
                "Authorization",
                "Bearer " + AppApiKey(prefs).getApiKey()
            )
            .post(requestBody)
            .build()
        // The call completes asynchronously. The callback gets the dialog to dismiss, this
        // navigator for its activity and fragment manager, and the code to quote in the error
        // message.
        client.newCall(request).enqueue(PromoCheckCallback(alertDialog, this, code))
    }

    private fun openHome() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Maps each destination to one action. Destinations not listed fall into the else branch and
     * do nothing.
     */
    fun navigate(destination: PlanDestination) {
        when (destination) {
            PlanDestination.BasicPlan ->
                BasicPlanDialog.show(fragmentManager)

            PlanDestination.ProPlan ->
                ProLandingPageFragment.show(fragmentManager)

            PlanDestination.ProPlusPlan ->
                ProPlusLandingFragment.show(fragmentManager, SubscriptionPlan.None)

            PlanDestination.AnnualProPlus -> {
                // True only for an exact match, so a stored "Giveaway" or "giveaway " gives false.
                val isGiveawayContext = AppPrefs.getInstance().getAppsFlyerSub1() == "giveaway"
                ProPlusLandingFragment.show(fragmentManager, SubscriptionPlan.OneYearBasePlan, isGiveawayContext)
            }

            // The swap-staker plan is not shown here; it opens only after the server confirms the
            // stored code.
            PlanDestination.AnnualProPlusSwapStaker ->
                checkRedemptionCode()

            PlanDestination.PremiumPlan ->
                PremiumPlanDialog.show(fragmentManager)

            PlanDestination.PlansTable ->
                openPlansTable()

            PlanDestination.Ticker ->
                openHome()

            PlanDestination.CoinDetails ->
                openCoinDetails()

            // The giveaway id is the same stored value the other branches read, passed under the
            // "id" extra.
            PlanDestination.Giveaways -> {
                val id = AppPrefs.getInstance().getAppsFlyerSub1()
                val intent = Intent(activity, GiveawayDetailsActivity::class.java)
                intent.putExtra("id", id)
                activity.startActivity(intent)
            }

            else -> Unit
        }
    }

    /**
     * Handles the promo-check response. Every path hops to the UI thread, because the result
     * touches dialogs and fragments.
     */
    class PromoCheckCallback(
        private val alertDialog: AlertDialog,
        private val navigator: DestinationNavigator,
        private val redemptionCode: String
    ) : Callback {
        override fun onResponse(
            call: Call,
            response: Response
        ) {
            // A non-200 status, a null body or a missing "exists" key all leave this false. For
            // example, a 500 reply shows the invalid-code dialog, not the general error.
            var isValidCode = false
            if (response.code == HttpURLConnection.HTTP_OK) {
                val bodyString = response.body?.string()
                if (bodyString != null) {
                    isValidCode = try {
                        JSONObject(bodyString).optBoolean("exists", false)
                    } catch (e: JSONException) {
                        false
                    }
                }
            }
            response.close()

            if (isValidCode) {
                AppLovinSdkUtils.runOnUiThread(
                    Runnable {
                        dismissAndOpenSwapPlan(alertDialog, navigator)
                    }
                )
            } else {
                AppLovinSdkUtils.runOnUiThread(
                    Runnable {
                        showInvalidCodeDialog(alertDialog, navigator, redemptionCode)
                    }
                )
            }
        }

        /**
         * Only I/O failures reach here; they show a general error toast instead of the
         * invalid-code dialog.
         */
        override fun onFailure(
            call: Call,
            e: IOException
        ) {
            AppLovinSdkUtils.runOnUiThread(
                Runnable {
                    showGeneralError(alertDialog)
                }
            )
        }

        private fun showGeneralError(alertDialog: AlertDialog) {
            ToastUtils.show(R.string.general_error)
            alertDialog.dismiss()
        }

        private fun dismissAndOpenSwapPlan(alertDialog: AlertDialog, navigator: DestinationNavigator) {
            alertDialog.dismiss()
            // A confirmed code always opens the SixMonthsSwapStakers plan with the giveaway flag
            // set to false.
            ProPlusLandingFragment.show(
                navigator.fragmentManager,
                SubscriptionPlan.SixMonthsSwapStakers,
                false
            )
        }

        private fun showInvalidCodeDialog(alertDialog: AlertDialog, navigator: DestinationNavigator, redemptionCode: String) {
            alertDialog.dismiss()
            // The message is built from the navigator's activity, with the rejected code formatted
            // into the string.
            val errorDialog = AlertDialog.Builder(navigator.activity, R.style.AlertDialogStyle)
                .setMessage(
                    navigator.activity.getString(R.string.your_code_is_invalid, redemptionCode)
                )
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(true)
                .create()
            errorDialog.show()
        }
    }
}
