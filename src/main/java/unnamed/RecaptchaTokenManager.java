/*
 * Hands out reCAPTCHA token tasks per site key and keeps them in a map keyed by the normalized
 * key. getToken reuses a cached task unless a refresh is forced. It then chains the requested
 * action onto that task. fetchToken starts a new chain from firebaseAuth.D and continues it with
 * RecaptchaConfigContinuation. isEnabled depends on a listener installed through the static
 * setter.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public final class RecaptchaTokenManager {
  /**
   * Maps a normalized site key to its token Task. Only lookups appear here, and no write to the
   * map is made in this class.
   */
  @NonNull final Map tokenCache;
  @NonNull final FirebaseAppInfo app;
  @NonNull final FirebaseAuth firebaseAuth;
  @Nullable private RecaptchaConfig tokenListener;
  @NonNull final RecaptchaHelper scheduler;
  
  public RecaptchaTokenManager(@NonNull FirebaseAppInfo app, @NonNull FirebaseAuth firebaseAuth) {
    RecaptchaHelper defaultScheduler = new DefaultRecaptchaHelper();
    tokenCache = new HashMap();
    this.app = app;
    this.firebaseAuth = firebaseAuth;
    this.scheduler = defaultScheduler;
  }
  
  static void setTokenListener(RecaptchaTokenManager manager, RecaptchaConfig tokenListener) {
    manager.tokenListener = tokenListener;
  }
  
  public static void checkAvailability() throws RecaptchaUnavailableException {
  }
  
  @Nullable
  private Task getCachedTask(@NonNull String siteKey) {
    return (Task) tokenCache.get(siteKey);
  }
  
  /**
   * A null or empty site key maps to "*", so both share one cache entry.
   */
  private static String normalizeKey(String siteKey) {
    return StringUtil.isNullOrEmpty(siteKey) ? "*" : siteKey;
  }
  
  public final Task getToken(final String siteKey, final Boolean forceRefresh, RecaptchaAction action) {
    try {
      checkAvailability();
      String key = normalizeKey(siteKey);
      Task task = getCachedTask(key);
      // A forced refresh goes to fetchToken with forceRefresh still true, so fetchToken skips the
      // cache as well.
      if (forceRefresh || task == null) {
        task = fetchToken(key, forceRefresh);
      }
      
      RecaptchaActionContinuation continuation = new RecaptchaActionContinuation(this, action);
      return task.continueWithTask(continuation);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }
  
  @NonNull
  public final Task fetchToken(@Nullable String siteKey, Boolean forceRefresh) {
    try {
      checkAvailability();
      String key = normalizeKey(siteKey);
      if (!forceRefresh) {
        Task task = getCachedTask(key);
        if (task != null) {
          return task;
        }
      }
      
      // Each call without a usable cached task starts a new chain. RecaptchaConfigContinuation
      // receives this manager and the normalized key.
      return firebaseAuth.D("RECAPTCHA_ENTERPRISE").continueWithTask(
              new RecaptchaConfigContinuation(
                      this,
                      key
              )
      );
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }
  
  public final boolean isEnabled() {
    RecaptchaConfig listener = tokenListener;
    return listener != null && listener.isEnabled();
  }
  
  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The declared return type lets callers write "throw rethrowUnchecked(...)" so the compiler
    // sees the path end. The method itself always throws.
    throw (T) thrown;
  }
}
