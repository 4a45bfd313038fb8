/*
 * toJsonString always returns an empty JSON object, the text '{}'.
 */
package unnamed;

import androidx.annotation.NonNull;

import org.json.JSONObject;

class JsonSerializer {
   @NonNull
   public String toJsonString() {
      return new JSONObject().toString();
   }
}
