package com.velravia.evalet;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/** Each test starts against the stub server's seed state (surefire runs all tests in one JVM). */
public class FreshServer extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.ensureStarted();
    }

    @Override
    public void testStarted(Description description) {
        StubServer.reset();
    }
}
