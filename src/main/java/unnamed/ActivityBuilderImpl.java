/*
 * Collects an activity, a listener, a name and a tag through chained setters and turns them into
 * an ActivityScopeImpl. Only the activity is required; the other three may stay null.
 */
package unnamed;

import android.app.Activity;

final class ActivityBuilderImpl extends ActivityBuilder {
  private String name;

  private String tag;

  private Activity activity;

  private ActivityListener listener;

  ActivityBuilderImpl() {
  }

  @Override
  public ActivityBuilder setName(String name) {
    this.name = name;
    return this;
  }

  @Override
  public ActivityBuilder setTag(String tag) {
    this.tag = tag;
    return this;
  }

  @Override
  public ActivityBuilder setActivity(Activity activity) {
    // A null activity is refused here at once, so build can find it missing only when setActivity
    // was never called.
    if (activity == null) {
      throw new NullPointerException("Null activity");
    }
    this.activity = activity;
    return this;
  }

  @Override
  public ActivityBuilder setListener(ActivityListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public ActivityScope build() {
    // Names of unset required properties are appended here. With no activity the exception message
    // reads "Missing required properties: activity".
    String missing = "";
    if (this.activity == null) {
      missing += " activity";
    }
    if (missing.isEmpty()) {
      return new ActivityScopeImpl(this.activity, this.listener, this.name, this.tag, null);
    }
    throw new IllegalStateException("Missing required properties:" + missing);
  }
}
