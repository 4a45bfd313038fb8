/*
 * Bridges a sign-in result listener to an AuthCallback: failures become a status, and successes
 * either report that a second factor is needed or hand a bearer token to the owner's token
 * handler.
 */
package unnamed;

import com.google.android.gms.internal.firebase_auth_api.zzade;

final class CredentialCallbackAdapter implements ResultListener {
    final AuthCallback callback;
    final AuthRequestHandler owner;

    CredentialCallbackAdapter(AuthRequestHandler owner, AuthCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onFailure(String str) {
        callback.onError(StatusCodes.toStatus(str));
    }

    @Override
    public final void onSuccess(Object obj) {
        SignInResponse response = (SignInResponse) obj;
        // With a second factor pending, no token is built and the owner's handler is not called.
        if (response.needsSecondFactor()) {
            callback.onResult(new SecondFactorRequired(response.getPendingToken(), response.getSecondFactors(), null));
            return;
        }
        // expiresIn is boxed to a Long, and the token type is fixed to "Bearer".
        zzade token = new zzade(response.getIdToken(), response.getRefreshToken(), Long.valueOf(response.getExpiresIn()), "Bearer");
        // Passes both the callback and this adapter, with FALSE as the boolean flag.
        AuthRequestHandler.handleToken(owner, token, null, null, Boolean.FALSE, null, callback, this);
    }
}
