/*
 * Stand-in for Google's User Messaging Platform (UMP) consent library, which is not served from
 * a public Maven registry. It keeps the library's names and only the members the app calls. No
 * consent form exists here: consent is "not required", so the update succeeds at once and ads
 * may be requested.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure);

    boolean canRequestAds();

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
