/*
 * Builds PresenterImpl instances on demand. Each create call constructs a bare instance, then
 * pulls the current Context and Activity from their providers and assigns them through
 * PresenterInjector.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import javax.inject.Provider;

public final class ActivityPresenterProvider
implements tooSimple {
  private final Provider<Activity> activityProvider;
  private final Provider<Context> contextProvider;

  public ActivityPresenterProvider(Provider<Context> contextProvider,
      Provider<Activity> activityProvider) {
    this.contextProvider = contextProvider;
    this.activityProvider = activityProvider;
  }

  @Override
  public Object create() {
    return createPresenter();
  }

  /**
   * Both providers are queried again for every presenter, so each instance receives whatever they
   * return at that moment.
   */
  public PresenterImpl createPresenter() {
    PresenterImpl instance = newPresenter();
    PresenterInjector.injectContext(instance, contextProvider.get());
    PresenterInjector.injectActivity(instance, activityProvider.get());
    return instance;
  }

  public static PresenterImpl newPresenter() {
    return new PresenterImpl();
  }
}
