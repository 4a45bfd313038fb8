/*
 * Callback contract for banner ad events such as click, close, leave, open, failure with a code
 * and message, and load, each reporting the MediationBannerAdapter the event came from.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface BannerAdListener {

  void onClick(@NonNull MediationBannerAdapter adapter);

  void onClose(@NonNull MediationBannerAdapter adapter);

  void onLeave(@NonNull MediationBannerAdapter adapter);

  void onFail(
      @NonNull MediationBannerAdapter adapter,
      @NonNull String errorCode,
      @NonNull String errorMessage);

  void onOpen(@NonNull MediationBannerAdapter adapter);

  void onLoad(@NonNull MediationBannerAdapter adapter, @NonNull BannerAdError error);

}
