package com.velravia.evalet;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Robolectric resets the main looper after each test, but a reply the app was still waiting for
 * can be posted to it after that reset. Drop such posts before the next test sets up, as the reset
 * would have done had the reply come a little earlier.
 */
public class StaleMessages implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowPausedLooper.resetLoopers();
    }
}
