/*
 * Stand-in for UMP's consent form (see ConsentInformation): only the dismissed listener the app
 * passes; no form is shown here.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
