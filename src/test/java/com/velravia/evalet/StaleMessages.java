package com.velravia.evalet;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.velravia.evalet.net.MyRequest;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric resets the main looper after each test, but a reply the app was still waiting for
 * can be posted to it after that reset, even while the next test sets up. Cancel the requests of
 * the test before, so that Volley hands no late reply to the app, and drop such posts before the
 * next test sets up, as the reset would have done had the reply come a little earlier.
 */
public class StaleMessages implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Map<String, RequestQueue> queues = ReflectionHelpers.getStaticField(MyRequest.class, "hashMap");
        for (RequestQueue queue : queues.values()) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        ShadowPausedLooper.resetLoopers();
    }
}
