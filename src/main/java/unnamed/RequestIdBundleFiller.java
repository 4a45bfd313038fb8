package unnamed;

import android.os.BaseBundle;
import android.os.Bundle;

/**
 * Adds a request ID to a bundle, picking one of two values depending on a flag.
 */
public final class RequestIdBundleFiller implements BundleFiller {
  private final String requestId;
  private final String experimentRequestId;

  public RequestIdBundleFiller(String requestId, String experimentRequestId) {
    this.requestId = requestId;
    this.experimentRequestId = experimentRequestId;
  }

  @Override
  public final void addToBundle(Object obj) {
    // obj must be a Bundle, or the cast throws. The flag is read on every call, so its current
    // value picks the ID.
    BaseBundle bundle = (Bundle) obj;
    ConfigFlag flag = ConfigFlags.USE_SECOND_REQUEST_ID;
    if (((Boolean) FlagReader.getInstance().getValue(flag)).booleanValue()) {
      bundle.putString("request_id", experimentRequestId);
    } else {
      bundle.putString("request_id", requestId);
    }
  }
}
