/*
 * Checks the app's default uncaught-exception handler by letting a worker thread throw. The
 * handler is expected to write the trace and device fields to today's error file, show a toast,
 * and kill the own process. EndingProcess turns that kill into a recorded pid and a thrown Error,
 * so only the dying thread stops.
 */
package com.velravia.evalet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velravia.evalet.handler.FinalCrashHandler;
import com.velravia.evalet.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    /**
     * The process ends where the app kills it: the dying thread stops there, not the test JVM
     * (robolectric.properties puts this shadow under every test).
     */
    @Implements(android.os.Process.class)
    public static class EndingProcess extends ShadowProcess {
        /**
         * Written on the dying worker thread and read on the test thread.
         */
        static volatile int killed;

        @Implementation
        protected static void killProcess(int pid) {
            killed = pid;
            throw new ProcessEnded();
        }
    }

    /**
     * An Error, not an Exception, so catch (Exception) blocks on the way up do not swallow it.
     */
    static class ProcessEnded extends Error {
    }

    @Test
    public void anUncaughtExceptionIsLoggedWithTheDeviceDataToastedAndEndsTheProcess() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof FinalCrashHandler);
        File log = new File(FileUtils.getTodayErrorFilePath());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in worker");
            }
        });
        worker.start();
        // The handler runs on the worker thread, so joining makes sure it has finished before the
        // checks.
        worker.join();

        assertEquals(android.os.Process.myPid(), EndingProcess.killed);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom in worker"));
        assertTrue(text, text.contains("versionCode=4017") && text.contains("MODEL="));
        // The toast is polled for rather than asserted at once.
        AppHarness.waitFor(() -> "抱歉，应用闪退了~".equals(ShadowToast.getTextOfLatestToast()));
    }
}
