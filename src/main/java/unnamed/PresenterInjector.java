/*
 * Writes a Context or an Activity straight into the matching PresenterImpl field by plain
 * reference assignment, with no null check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class PresenterInjector {
  public static void injectContext(PresenterImpl instance, Context context) {
    instance.context = context;
  }

  public static void injectActivity(PresenterImpl instance, Activity activity) {
    instance.activity = activity;
  }
}
