/*
 * Carries the List<String> type so Gson can parse JSON arrays of strings.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {}
