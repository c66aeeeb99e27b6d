package com.ralrevio.wsm;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives the test JVM the default handler that every Android process has. StdAnalyticsManager
 * writes its crash report and hands an uncaught exception on to the handler it found; with none,
 * it ends the JVM with System.exit(2), and the fork's class goes unreported. This prints the
 * exception and the thread ends, as the JVM itself does.
 */
public class PrintUncaughtExceptions extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Exception in thread \"" + thread.getName() + "\"");
            e.printStackTrace();
        });
    }
}
