package com.parse;

/**
 * Test helper for the online-collection tests: Robolectric keeps static state between tests, so
 * Parse would stay bound to an earlier test's application. This forgets that set-up, and
 * SplashActivity then initialises Parse again as the app does at start.
 */
public final class ParseTestReset {
    private ParseTestReset() {
    }

    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
