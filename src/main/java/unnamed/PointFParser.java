/*
 * Singleton ValueParser for PointF that passes the JSON reader and scale unchanged to
 * JsonUtils.parsePointF.
 */
package unnamed;

import android.graphics.PointF;

import java.io.IOException;

public class PointFParser implements ValueParser<PointF> {
  public static final PointFParser INSTANCE = new PointFParser();

  private PointFParser() {
  }

  @Override public PointF parse(JsonReader reader, float scale) throws IOException {
    return JsonUtils.parsePointF(reader, scale);
  }
}
