package com.bosch.myspin.serversdk.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Class represents HandlerThread which creates a Handler instance with Callback to handle messages in appropriate
 * Thread running this HandlerThread.
 */
public final class f extends HandlerThread {

    /**
     * Set only in onLooperPrepared on this thread; a() blocks until it is non-null, and b() sets
     * it back to null.
     */
    private Handler a;
    private Handler.Callback b;

    /**
     * Custom constructor to create HandlerThread with some name and get {@link Handler.Callback} instance to handle
     * messages.
     *
     * @param name     The value to set thread name.
     * @param callback The value to set Callback for Handler.
     */
    public f(String name, Handler.Callback callback) {
        super(name);
        this.b = callback;
    }

    /**
     * This method is called before looper loops and it's necessary to create Handler instance here. In this case
     * we create Handler instance with or without predefined callback for messages.
     */
    @Override
    protected final synchronized void onLooperPrepared() {
        // Without a callback, the Handler still binds to this thread's looper, but messages go
        // only to its default handleMessage.
        if (b != null) {
            a = new Handler(b);
        } else {
            a = new Handler();
        }
        // Wakes every caller blocked in a() once the handler exists.
        notifyAll();
    }

    /**
     * Method is used to get Handler instance for posting or sending Message/Runnable objects through which this handler
     * was constructed.
     *
     * @return Handler instance for current thread.
     */
    public final synchronized Handler a() {
        // getLooper() waits for the looper while the thread is alive. The loop below then waits
        // for onLooperPrepared to assign the handler.
        getLooper();
        while (a == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Interrupts are swallowed, so the loop keeps waiting until the handler is set.
                e.printStackTrace();
            }
        }
        return a;
    }

    /**
     * Method for releasing Handler instance and HandlerThread.
     */
    public final synchronized void b() {
        // Pending messages are dropped first, so quitSafely has no queued work left to drain.
        // Calling this again afterwards fails on the null handler.
        a.removeCallbacksAndMessages(null);
        quitSafely();
        a = null;
        b = null;
    }
}
