/*
 * Handles a failed token refresh task. Only a BackendException is logged and handed to the
 * manager's refreshScheduler for a retry; every other exception is ignored without logging.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

final class TokenRefreshFailureListener implements OnFailureListener {
    final TokenRefreshManager tokenRefresher;

    TokenRefreshFailureListener(TokenRefreshManager tokenRefresher) {
        this.tokenRefresher = tokenRefresher;
    }

    @Override
    public final void onFailure(Exception exception) {
        if (exception instanceof BackendException) {
            RefreshLogger.getInstance().log("Failure to refresh token; scheduling refresh after failure");
            TokenRefreshManager manager = this.tokenRefresher;
            manager.refreshScheduler.retryAfterFailure();
        }
    }
}
