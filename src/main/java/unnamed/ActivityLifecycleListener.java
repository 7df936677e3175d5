/*
 * Passes each newly created activity to ActivityRegistry.register; it overrides only the creation
 * callback of ActivityCallbacksAdapter.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleListener extends ActivityCallbacksAdapter {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        int current = ActivityTracker.counter;
        ActivityRegistry.register(activity);
    }
}
