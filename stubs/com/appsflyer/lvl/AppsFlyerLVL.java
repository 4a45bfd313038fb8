/*
 * Stand-in for AppsFlyer's optional licence-verification library (com.appsflyer:lvl), which the Maven registry
 * does not serve. On Android the SDK calls it inside a try/catch and goes on without it; on the JVM the missing
 * listener interface already fails when the SDK's classes load (NoClassDefFoundError at AppsFlyerLib.init and
 * logEvent). This stand-in only gives those classes something to load: the check itself is not available here,
 * so it throws, which the SDK treats exactly as the library being absent.
 */
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    /** Receives the outcome of a licence check. */
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        throw new UnsupportedOperationException("licence verification is not available here");
    }
}
