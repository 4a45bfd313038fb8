/*
 * Fluent builder contract for an ActivityScope: each setter returns a builder so calls can chain,
 * and build produces the scope.
 */
package unnamed;

import android.app.Activity;

public abstract class ActivityBuilder {
  public abstract ActivityBuilder setActivity(Activity activity);

  public abstract ActivityBuilder setListener(ActivityListener listener);

  public abstract ActivityBuilder setName(String name);

  public abstract ActivityBuilder setTag(String tag);

  public abstract ActivityScope build();
}
